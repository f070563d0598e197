/*
 * Asks the system's feature class, through reflection, whether the screen has a notch, and sizes
 * it from fixed dp values scaled by the display density. A missing class or method, or any failing
 * call, counts as no notch.
 */
package com.android.os.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

class VivoOsUtil
{
    private static String LogTag = "vivoOsUtils";
    /** FtFeature's flag for a notch. */
    private static final int VIVO_NOTCH = 0x00000020;
    /** The notch is 100dp wide and 27dp high on these devices. */
    private static final int NOTCH_WIDTH_DP = 100;
    private static final int NOTCH_HEIGHT_DP = 27;

    /**
     * Always false: no notch-hiding setting is read here.
     */
    static boolean isNotchSwitchOpen(Context context){
        return false;
    }
    /**
     * 调用 vivo 的 FtFeature 检查是否有刘海屏
     */
    static boolean hasNotchInScreen(Context context)
    {
        try {
            Class ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e.getMessage());
            return false;
        }
    }
    /**
     * 0：width、1：height
     */
    static int[] getNotchSize(Context context) {
        if (!hasNotchInScreen(context)) {
            return new int[]{0, 0};
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 27dp is 74.25
        // + 0.5 = 74.75, so 74 pixels high, and 100dp is 275 wide.
        return new int[]{(int) (NOTCH_WIDTH_DP * density + 0.5f), (int) (NOTCH_HEIGHT_DP * density + 0.5f)};
    }
}
