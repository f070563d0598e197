/*
 * Keeps boolean flags in one private preferences file. apply saves in the background, yet a read
 * right after already sees the new value.
 */
package com.util;

import android.content.Context;

public class SharePreferenceUtil {
    private static final String PREFS_NAME = "RGPreferences";

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getSharePreferenceBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
