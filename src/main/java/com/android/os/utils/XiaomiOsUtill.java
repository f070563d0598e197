/*
 * Reads whether there is a notch from a system property and its size from the platform's dimension
 * resources, and reads from a global setting whether the user chose to hide it.
 */
package com.android.os.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.util.Rom;

class XiaomiOsUtill
{
    private static String LogTag = "xiaomiOsUtils";
    /**
     * 系统设置里"隐藏屏幕刘海"是否打开，force_black 为 1 时打开
     */
    static boolean isNotchSwitchOpen(Context context){
        // Defaults to 0, so a missing setting counts as off.
        int result = Settings.Global.getInt(context.getContentResolver(), "force_black", 0);
        Log.d(LogTag, "switch val" + result);
        return result == 1;
    }
    /**
     * 刘海屏机型的 ro.miui.notch 为 1
     */
    static boolean hasNotchInScreen(Context context)
    {
        return "1".equals(Rom.getProp("ro.miui.notch"));
    }
    /**
     * 刘海尺寸来自系统资源 notch_width、notch_height：0：width、1：height
     */
    static int[] getNotchSize(Context context) {
        if (!hasNotchInScreen(context)) {
            return new int[]{0, 0};
        }
        return new int[]{dimen(context, "notch_width"), dimen(context, "notch_height")};
    }

    private static int dimen(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing resource gives a size of 0
        // instead of throwing.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
