/*
 * Detects Flyme notch devices by reading the static flag FlymeFeature.IS_FRINGE_DEVICE through
 * reflection. The notch size comes from the framework's fringe dimension resources.
 * isNotchSwitchOpen always reports false.
 */
package com.android.os.utils;

import android.content.Context;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Field;

public class MeizuOsUtil
{
    private static String LogTag = "meizuOsUtils";
    /*
     * 是否有刘海屏
     */
    static boolean hasNotchInScreen(Context context) {
        boolean notch = false;
        try {
            Class c = Class.forName("flyme.config.FlymeFeature");
            Field field = c.getDeclaredField("IS_FRINGE_DEVICE");
            // The field is static, so get(null) reads it without an instance. A missing class or
            // field is logged and leaves the result false.
            notch = (boolean) field.get(null);
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
        return notch;
    }
    static boolean isNotchSwitchOpen(Context context){
        return false;
    }
    /*
     * 获取刘海尺寸：width、height
     * 0：width、1：height
     */
    static int[] getNotchSize(Context context, Window window) {
        if(hasNotchInScreen(context)) {
            // getIdentifier returns 0 for a resource that does not exist, which is why the ids are
            // checked for > 0. A missing dimension leaves that side at 0.
            int resId_h = window.getContext().getResources().getIdentifier("fringe_height", "dimen", "android");
            int notchHeight = 0;
            if (resId_h > 0)
                notchHeight = window.getContext().getResources().getDimensionPixelSize(resId_h);
            int resId_w = window.getContext().getResources().getIdentifier("fringe_width", "dimen", "android");
            int notchWidth = 0;
            if(resId_w > 0)
                notchWidth = window.getContext().getResources().getDimensionPixelSize(resId_w);
            // Width comes first and height second; for example, a fringe width of 500 px and
            // height of 80 px gives {500, 80}.
            return new int[]{notchWidth, notchHeight};
        }
        else
            return new int[]{0, 0};
    }
}
