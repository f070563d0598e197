/*
 * Entry point for rewarded ads. Once the game reports it is ready to log in, it sets the AppLovin
 * unit id from a string resource and starts SDK setup through AdMobLovinHelper. Watch requests are
 * passed to that helper along with a callback that later receives the outcome. It also maps an ad
 * activity's class name to a network label.
 */
package com.velvatro.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.RGInerface.RGInterface;
import com.dalrafen.prisonbreak.R;

public class AdHelper
{
    public static final String Tag = "AdHelper";
    public static String SDK_TYPE = "applovin";
    public static String ADProcess;

    public static void rg_onCreateGame(Bundle savedInstanceState){

    }
    public static void rg_onEnterGame(){

    }
    private static AdHelper _instance = null;
    public static void rg_onReadyToLogin(boolean rg_isOpendCodepush)
    {
        // Ad setup runs only when the flag is true; otherwise a log line is all that happens, and
        // a later watch request can still start the SDK through checkMaxInit.
        if(rg_isOpendCodepush)
        {
            Log.d(Tag,"rg_onReadyToLogin call");
            // Any exception from resource lookup or SDK setup is caught and logged, so it never
            // propagates to the caller.
            try {
                getInstance().initAdService(MelraTixHelper.getContext());
            } catch (Exception e) {
                String errorMsg = e.toString();
                Log.e(Tag,"rg_onReadyToLogin  errorMsg: " + errorMsg);
            }
        }
        else
        {
            Log.d(Tag,"rg_onReadyToLogin fail");
        }
    }
    private RGInterface.CallBackFunction callback = null;

    public static AdHelper getInstance()
    {
        if(_instance == null){
            _instance = new AdHelper();
        }
        return _instance;
    }

    public void trackNetWork(){

    }

    public String getNetWorkByPkgName(String pkgName){
        Log.d("NetWorkByPkgName", pkgName);
        String res;
        // Matches are exact and case-sensitive, e.g. "com.facebook.ads.AudienceNetworkActivity"
        // gives "Facebook", any other name gives null, and a null pkgName throws
        // NullPointerException.
        if (pkgName.equals("com.google.android.gms.ads.AdActivity")){
            res = "AdMob";
        }else if (pkgName.equals("com.facebook.ads.AudienceNetworkActivity")) {
            res = "Facebook";
        }else if (pkgName.equals("com.applovin.adview.AppLovinInterstitialActivity")) {
            res = "AppLovin";
        } else {
            res = null;
        }
        return res;
    }

    public void initAdService(Context render) {
         // The unit id is stored before adMobSDKInit, because the ad is created with it only once
         // the SDK reports that it is initialized.
         AdMobLovinHelper.getInstance().setLovinAdUnitId(MelraTixHelper.getResString(R.string.applovin_default_unit_id));
         AdMobLovinHelper.getInstance().adMobSDKInit();
    }

    public String getADType(){
        return "applovin";
    }

    public void rg_doWatchAdMob(String network, RGInterface.CallBackFunction function) {
        Log.d(Tag, "AdMod \u6e20\u9053 " + network);
        AdMobLovinHelper.getInstance().adModDoWatch(network, function);
    }
}
