/*
 * Identifies the vendor ROM. Most checks read a vendor-specific system property and treat any
 * non-empty value as a match; the rest look at build fields.
 */
package com.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from its system properties and build fields.
 */
public class Rom {
    public static boolean isEmui() {
        return !getProp("ro.build.version.emui").isEmpty();
    }

    public static boolean isMiui() {
        return !getProp("ro.miui.ui.version.name").isEmpty();
    }

    public static boolean isOppo() {
        return !getProp("ro.build.version.opporom").isEmpty();
    }

    public static boolean isVivo() {
        return !getProp("ro.vivo.os.version").isEmpty();
    }

    public static boolean isFlyme() {
        return Build.DISPLAY.toUpperCase().contains("FLYME");
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A system property, "" when it is unset or cannot be read. */
    public static String getProp(String name) {
        try {
            // SystemProperties is reached through reflection, and any failure along the way yields
            // "", which the checks above read as false.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, name);
            return value == null ? "" : value.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
