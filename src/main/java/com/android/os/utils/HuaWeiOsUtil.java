/*
 * Reads Huawei notch data from two sources. A system secure setting records whether the notch area
 * is shown or hidden, and the vendor class HwNotchSizeUtil, reached by reflection, reports whether
 * a notch exists and its size. Reflection failures are caught and logged, so on devices without
 * that class the methods return false and {0, 0}.
 */
package com.android.os.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

class HuaWeiOsUtil
{
    private static String LogTag = "huaWeiOsUtils";
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * 判断是否开启显示隐藏刘海区域，0 为隐藏，1 为显示，默认为0
     */
    static boolean isNotchSwitchOpen(Context context){
        // The setting defaults to 0 when it is absent. Only the value 1 gives true; any other
        // value gives false.
        int result = Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
        Log.d(LogTag, "switch val" + result);
        return result ==1;
    }
    /**
     * 调用Hw Api检查是否有刘海屏
     * */
    static boolean hasNotchInScreen(Context context)
    {
        boolean bNotchInScreen = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // The class is loaded by name through the context's class loader, so this code builds
            // without it. When the class is absent, the ClassNotFoundException below is caught.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is called as a static method; for static methods, Method.invoke
            // ignores the receiver argument.
            Object obj = get.invoke(HwNotchSizeUtil);
            Log.i(LogTag,"obj : " + obj.toString());
            if (obj != null)
            {
                // The string form is compared in upper case, so a Boolean true, whose text is
                // "true", counts as true.
                bNotchInScreen = obj.toString().toUpperCase().equals("TRUE");
            }
            Log.i(LogTag,"ret : " + bNotchInScreen);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag,"error hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag,"error hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag,"error hasNotchInScreen Exception:" + e.getMessage());
        }
        return bNotchInScreen;
    }
    /**
     * 调用Hw Api获取刘海尺寸
     */
    static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // When reflection fails before this assignment, the {0, 0} default set above is
            // returned.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            Log.i(LogTag,"NotchSize " + ret[0] + " " + ret[1]);

        } catch (ClassNotFoundException e) {
            Log.e(LogTag,"error getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag,"error getNotchSize NoSuchMethodException" );
        } catch (Exception e) {
            Log.e(LogTag,"error getNotchSize Exception:" + e.getMessage());
        }
        return ret;
    }
}
