/*
 * Reports game events to RGSDKManager, logging each one first. Purchase and ad events pass their
 * arguments straight through. The loading-finished event is also sent to the Cocos side as a BI
 * event.
 */
package com.velvatro.helper;

import android.util.Log;

import com.cocos.helper.RGCocosCallbackHelper;
import com.velvatro.sdkManager.RGSDKManager;

import java.util.HashMap;

public class RGEventDotHelper {
    public static String TAG = "RGEventDotHelper";

    /** 支付成功 */
    public static void do_ModEvent_Purchase(String customOrderID, String productID, String currencyCode, int majorCurrencyAmount, String chineseName, String englishName, int payAmountYuan, String channelID) {
        Log.d(TAG, "Purchase:"+productID+","+customOrderID+","+currencyCode+","+majorCurrencyAmount +","+chineseName+","+englishName);
        RGSDKManager.rg_modEvent_Purchase(productID, customOrderID, currencyCode, majorCurrencyAmount, chineseName, englishName, channelID);

        // A payment of exactly 30 qualifies for the extra event and 29 does not. The extra event
        // is sent without channelID.
        if (payAmountYuan >= 30) {//30元及以上支付
            RGSDKManager.rg_modEvent_payOver30rmb(productID, customOrderID, currencyCode, majorCurrencyAmount, chineseName, englishName);
        }
    }

    /** 观看广告 */
    public static void do_ModEvent_WatchAd(String OriginID) {
        Log.d(TAG, "WatchAd:"+OriginID);
        RGSDKManager.rg_modEvent_WatchAd(OriginID);
    }

    /** 微信分享成功 */
    public static void do_ModEvent_WechatShare() {
        Log.d(TAG, "WechatShare");
        RGSDKManager.rg_modEvent_WechatShare();
    }

    ////////////////////////////////////// 打点事件    //////////////////////////////////////

    public static void do_MobEvent_loadingAdFinish(String position){
        Log.d(TAG, "loadingAdFinish:"+position);
        HashMap<String, String> map = new HashMap<>();
        map.put("AdPlatform", position);
        // The BI event carries the position under the key AdPlatform.
        RGCocosCallbackHelper.Rg_sendBI("SeeVideoLoadingFinish", map);
        RGSDKManager.rg_modEvent_loadingFinish(position);
    }

    public static void do_MobEvent_ToSeeAd(String position){
        Log.d(TAG, "ToSeeAd:"+position);
        RGSDKManager.rg_modEvent_ToSeeAd(position);
    }

    public static void do_MobEvent_SeeAdFinish(Integer isComplete, String position){
        Log.d(TAG, "SeeAdFinish:" + position);
        RGSDKManager.rg_modEvent_WatchAdFinish(isComplete,position);
    }
}
