/*
 * Works out whether the device has a screen notch, and how big it is. It first detects the vendor
 * ROM through the Rom checks, then hands off to a per-vendor helper. Every other device falls back
 * to the platform DisplayCutout API, which needs Android P or later. Each public method detects
 * the vendor again on every call, so no state is cached. The results use plain codes: 1 or 0 for
 * whether a notch is present, -1 when the direction is unknown or the OS is too old, and a {width,
 * height} pair in pixels for sizes.
 */
package com.android.os.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;

import com.util.Rom;

public class AndroidOsUtil{
    private static String LogTag = "AndroidOsUtil";
    /**
     * The order of the constants has no effect; the branch order in GetAndroidPhoneType decides
     * which type a device gets.
     */
    public enum AndroidPhoneType{
        NONE,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO,
        Flyme,
        Samsung
    }
    /**
     * Reports the vendor's show-notch-area setting; a device that matches no vendor (NONE) always
     * gets false.
     */
    public static boolean isNotchSwitchOpen(Context context){
        boolean ret = false;
        AndroidPhoneType type = GetAndroidPhoneType();
        switch (type)
        {
            case HuaWei:
                ret = HuaWeiOsUtil.isNotchSwitchOpen(context);
                break;
            case XiaoMi:
                ret = XiaomiOsUtill.isNotchSwitchOpen(context);
                break;
            case OPPO:
                ret = OppoOsUtil.isNotchSwitchOpen(context);
                break;
            case VIVO:
                ret = VivoOsUtil.isNotchSwitchOpen(context);
                break;
            case Flyme:
                ret = MeizuOsUtil.isNotchSwitchOpen(context);
                break;
            case Samsung:
                ret = SamsungOsUtil.isNotchSwitchOpen(context);
                break;
            default:{
                ret = false;
            }
            break;
        }
        return ret;
    }
    // notchDir：1 上，2 下，3 左，4 右
    public static int notchInScreenState(Context context, Window window, int notchDir){
        Log.i(LogTag, "curContext:" + context);
        // The vendor branches ignore notchDir and only report whether a notch exists at all, as 1
        // or 0.
        int ret = 0;
        AndroidPhoneType type = GetAndroidPhoneType();
        switch (type)
        {
            case HuaWei:
                ret = HuaWeiOsUtil.hasNotchInScreen(context)?1:0;
                break;
            case XiaoMi:
                ret = XiaomiOsUtill.hasNotchInScreen(context)?1:0;
                break;
            case OPPO:
                ret = OppoOsUtil.hasNotchInScreen(context)?1:0;
                break;
            case VIVO:
                ret = VivoOsUtil.hasNotchInScreen(context)?1:0;
                break;
            case Flyme:
                ret = MeizuOsUtil.hasNotchInScreen(context)?1:0;
                break;
            case Samsung:
                ret = SamsungOsUtil.hasNotchInScreen(context, window)?1:0;
                break;
            default:{
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.P) {
                    // The decor view must already be attached to a window, because
                    // getRootWindowInsets returns null before that.
                    DisplayCutout displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                    // A null cutout means the display has no cutout, so the result is 0 for every
                    // direction.
                    if (displayCutout == null) return 0;
                    if (notchDir == 1)
                    {
                        // Example: notchDir 1 with a top safe inset of 80 px gives 1, while an
                        // inset of 0 gives 0.
                        ret = displayCutout.getSafeInsetTop()>0?1:0;
                    }
                    else if(notchDir == 2)
                    {
                        ret = displayCutout.getSafeInsetBottom()>0?1:0;
                    }
                    else if(notchDir == 3)
                    {
                        ret = displayCutout.getSafeInsetLeft()>0?1:0;
                    }
                    else if(notchDir == 4)
                    {
                        ret = displayCutout.getSafeInsetRight()>0?1:0;
                    }
                    else
                    {
                        // -1 marks an unknown direction, which keeps it apart from 0, meaning no
                        // notch on that edge.
                        ret = -1;
                    }
                }
                else{
                    // Before Android P there is no DisplayCutout API, so the answer is -1
                    // (unknown) rather than 0.
                    return -1;
                }
            }
            break;
        }
        return ret;
    }
    /**
     * Vendor branches return their own {width, height} and ignore notchDir. In the fallback, top
     * and bottom insets go into index 1 (height) and left and right insets into index 0 (width);
     * for example, notchDir 3 with a left inset of 90 gives {90, 0}.
     */
    public static int[] getNotchSize(Context context, Window window, int notchDir){
        Log.i(LogTag, "curContext:" + context);
        int[] ret = {0,0};
        AndroidPhoneType type = GetAndroidPhoneType();
        switch (type)
        {
            case HuaWei:
                ret = HuaWeiOsUtil.getNotchSize(context);
                break;
            case XiaoMi:
                ret = XiaomiOsUtill.getNotchSize(context);
                break;
            case OPPO:
                ret = OppoOsUtil.getNotchSize(context);
                break;
            case VIVO:
                ret = VivoOsUtil.getNotchSize(context);
                break;
            case Flyme:
                ret = MeizuOsUtil.getNotchSize(context, window);
                break;
            case Samsung:
                ret = SamsungOsUtil.getNotchSize(context, window);
                break;
            default:{
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.P) {
                    DisplayCutout displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                    // No cutout means a size of zero in both dimensions.
                    if (displayCutout == null) return new int[]{0,0};
                    if(notchDir == 1)
                    {
                        Log.d(LogTag, "displayCutout top is " + displayCutout.getSafeInsetTop());
                        ret = new int[]{0, displayCutout.getSafeInsetTop()};
                    }
                    else if(notchDir == 2)
                    {
                        ret = new int[]{0, displayCutout.getSafeInsetBottom()};
                    }
                    else if(notchDir == 3)
                    {
                        ret = new int[]{displayCutout.getSafeInsetLeft(), 0};
                    }
                    else if(notchDir == 4)
                    {
                        ret = new int[]{displayCutout.getSafeInsetRight(), 0};
                    }
                    else
                    {
                        // {-1, -1} flags an unrecognised direction, as the -1 code does in
                        // notchInScreenState.
                        ret = new int[]{-1,-1};
                    }
                }
                else{
                    // Before Android P the size is unknown, so both entries are -1.
                    return new int[]{-1,-1};
                }
            }
            break;
        }
        return ret;
    }
    /**
     * The first matching check wins, so a ROM that passes the EMUI check is always HuaWei, even if
     * a later check would also match. NONE sends callers to the DisplayCutout fallback.
     */
    private static AndroidPhoneType GetAndroidPhoneType(){
        AndroidPhoneType type = AndroidPhoneType.NONE;
        if (Rom.isEmui()) {
            type = AndroidPhoneType.HuaWei;
        }
        else if(Rom.isMiui())
        {
            type = AndroidPhoneType.XiaoMi;
        }
        else if(Rom.isOppo())
        {
            type = AndroidPhoneType.OPPO;
        }
        else if(Rom.isVivo())
        {
            type = AndroidPhoneType.VIVO;
        }
        else if(Rom.isFlyme())
        {
            type = AndroidPhoneType.Flyme;
        }
        else if (Rom.isSamsung()){
            type = AndroidPhoneType.Samsung;
        }
        Log.i(LogTag, "type:" + type);
        return type;
    }
}
