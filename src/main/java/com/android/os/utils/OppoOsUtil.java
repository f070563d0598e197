/*
 * Reads whether the screen has a notch from a system feature flag, and its size from a system
 * property. It returns a zero size when there is no notch or the property cannot be parsed.
 * getNotchSize checks hasNotchInScreen first, so callers need not.
 */
package com.android.os.utils;

import android.content.Context;
import android.util.Log;

import com.util.Rom;

class OppoOsUtil
{
    private static String LogTag = "oppoOsUtils";
    /**
     * Always false: no notch-hiding setting is read here.
     */
    static boolean isNotchSwitchOpen(Context context){
        return false;
    }
    /**
     * 刘海屏机型带有 com.oppo.feature.screen.heteromorphism 特性
     */
    static boolean hasNotchInScreen(Context context)
    {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * 刘海区域来自 ro.oppo.screen.heteromorphism，形如 "left,top:right,bottom"；0：width、1：height
     */
    static int[] getNotchSize(Context context) {
        if (!hasNotchInScreen(context)) {
            return new int[]{0, 0};
        }
        try {
            String[] corners = Rom.getProp("ro.oppo.screen.heteromorphism").split(":");
            String[] topLeft = corners[0].split(",");
            String[] bottomRight = corners[1].split(",");
            // Each size is the second corner minus the first: "10,0:310,80" gives 310 - 10 = 300
            // wide and 80 - 0 = 80 high.
            return new int[]{
                    Integer.parseInt(bottomRight[0].trim()) - Integer.parseInt(topLeft[0].trim()),
                    Integer.parseInt(bottomRight[1].trim()) - Integer.parseInt(topLeft[1].trim())};
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
            return new int[]{0, 0};
        }
    }
}
