/*
 * Treats a Samsung device as notched when the framework string resource
 * config_mainBuiltInDisplayCutout is non-empty. It reports the status bar height as the notch
 * height. isNotchSwitchOpen always reports false.
 */
package com.android.os.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

public class SamsungOsUtil{
    private static String LogTag = "samsungOsUtils";

    /*
     * 是否有刘海屏
     */
    static boolean hasNotchInScreen(Context context, Window window) {
        boolean isNotchScreen = false;
        try {
            Resources res = window.getContext().getResources();
            int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            // A resource id of 0 means the string does not exist, so spec is empty and the result
            // is false.
            String spec =  (resId > 0) ? res.getString(resId) : "";
            isNotchScreen = !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            //如果没有获取到方法，返回没有刘海屏
            return isNotchScreen;
        }
        Log.i(LogTag,"has notch in screen " + isNotchScreen);
        return isNotchScreen;
    }
    static boolean isNotchSwitchOpen(Context context){
        return false;
    }
    /*
     * 获取刘海尺寸：width、height
     * 三星得根据当前窗口的状态栏来获取
     */
    static int[] getNotchSize(Context context, Window window) {
        if (hasNotchInScreen(context, window)) {
            // Height is looked up through the context's resources, and width is always 0; for
            // example, a 96 px status bar gives {0, 96}.
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = (resId > 0) ? context.getResources().getDimensionPixelSize(resId) : 0;
            return new int[]{0, height};
        } else {
            return new int[]{0, 0};
        }
    }
}
