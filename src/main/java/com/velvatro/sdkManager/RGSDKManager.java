/*
 * Receives the game activity's lifecycle callbacks and game events and passes them on to
 * StatisticsHelper and Firebase Crashlytics. Creation initializes statistics and crash collection;
 * resume and pause forward to statistics; destroy ends the process. An activity result carrying
 * the Google Sign-In request code is read as a sign-in task and reported to PlatformHelper as
 * success or fallback. Game events are turned into string maps and posted by name. rg_onTrimMemory
 * is the only instance method and is reached through getInstance; it reuses a one-element pid
 * array.
 */
package com.velvatro.sdkManager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.cocos.helper.RGAndroidCocosHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvatro.helper.PlatformHelper;
import com.velvatro.helper.StatisticsHelper;

import java.util.HashMap;

import org.cocos2dx.javascript.JSUncatchException;

public class RGSDKManager {

    public static String LOG_TAG = "RGSDKManager";
    public static final String Tag = "RGSDKManager";
    /**
     * Reused on every rg_onTrimMemory call to pass this process's ID to getProcessMemoryInfo,
     * which takes an array of pids.
     */
    private int[] _myMempid = new int[] {0};

    private static RGSDKManager _instance;

    /**
     * Creates the instance on first call and returns that same object afterwards. Only
     * rg_onTrimMemory needs an instance.
     */
    public static RGSDKManager getInstance()
    {
        if(_instance == null)
        {
            _instance = new RGSDKManager();
        }
        return _instance;
    }
    /**
     * Initializes StatisticsHelper and turns on Crashlytics collection. It then tags later crash
     * reports with the Android ID under the key deviceId.
     */
    public static void rg_onCreate(Bundle savedInstanceState){
        StatisticsHelper.getInstance().init();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setCustomKey("deviceId", RGAndroidCocosHelper.GetAndroidId());
    }
    public static void rg_onStart(){

    }
    public static void rg_onStop(){

    }
    public static void rg_onResume(){
        StatisticsHelper.onResumeEvent();

    }
    public static void rg_onPause(){
        StatisticsHelper.onPauseEvent();
    }
    public static void rg_onRestart(){

    }

    public static void rg_onDestroy(){
        // Ends the whole process with status 1 when the activity is destroyed, so static state
        // such as _instance does not outlive the activity.
        System.exit(1);
    }
    public static void rg_onConfigurationChanged(Configuration newConfig){

    }
    public static void rg_onNewIntent(Intent intent)
    {

    }
    public static void rg_onEnterGame(){

    }
    /**
     * resultCode is not checked; success or failure is decided only when handleSignInResult reads
     * the task.
     */
    public static void rg_onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == PlatformHelper.RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        }
    }
    public static void rg_postErrorInfo(String url, String line, String msg){
        // Wraps a script error's url, line and message in JSUncatchException and records it as a
        // non-fatal Crashlytics report.
        FirebaseCrashlytics.getInstance().recordException(new JSUncatchException(url, line, msg));
    }
    /**
     * Stores the trim level and this process's memory breakdown as Crashlytics custom keys. Each
     * call overwrites the previous values, so a later crash report shows the state at the most
     * recent trim.
     */
    public void rg_onTrimMemory(int level){
        //内存不足
        FirebaseCrashlytics.getInstance().setCustomKey("memory_level", level);

        // Writes the current pid into the shared array just before the query.
        _myMempid[0] = android.os.Process.myPid();
        try {
            ActivityManager am = (ActivityManager) MelraTixHelper.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(_myMempid);
            // Index 0 holds the result for the one pid requested; a null or empty result sets no
            // memory keys.
            if (memoryInfo != null && memoryInfo.length > 0) {
                Debug.MemoryInfo m = memoryInfo[0];
                FirebaseCrashlytics.getInstance().setCustomKey("total_pss", m.getTotalPss());
                FirebaseCrashlytics.getInstance().setCustomKey("dalvik_pss", m.dalvikPss);
                FirebaseCrashlytics.getInstance().setCustomKey("native_pss", m.nativePss);
                FirebaseCrashlytics.getInstance().setCustomKey("other_pss", m.otherPss);

                FirebaseCrashlytics.getInstance().setCustomKey("dalvik_shared", m.dalvikSharedDirty);
                FirebaseCrashlytics.getInstance().setCustomKey("native_shared", m.nativeSharedDirty);

                FirebaseCrashlytics.getInstance().setCustomKey("dalvik_private", m.dalvikPrivateDirty);
                FirebaseCrashlytics.getInstance().setCustomKey("native_private", m.nativePrivateDirty);

            }
        }
        catch(Exception e){
            // Any exception from the service lookup or memory query is recorded as non-fatal
            // instead of escaping the trim callback.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * getResult rethrows a failed sign-in as ApiException. A result goes to LoginSuccess, and an
     * ApiException goes to the fallback below.
     */
    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            PlatformHelper.getInstance().LoginSuccess(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            // On failure, the status code is only logged, and login falls back to
            // PlatformHelper.LoginPF with "googleplay".
            PlatformHelper.getInstance().LoginPF("googleplay");
        }
    }
    /**
     * Always returns false.
     */
    public static boolean rg_gameOver(){
        return false;
    }

    public static void rg_onLoginFinish(String userId){
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    /**
     * 管理权限请求的回调
     */
    public static void rg_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 是否需要确认Task栈
     *
     */
    public static boolean rg_needCheckIsTaskRoot() {
        // Always returns true.
        return true;
    }


    /**
     * 充值事件
     */
    public static void rg_modEvent_Purchase(String payprice, String exchange,
                                            String currency, int quantity,
                                            String orderId, String paymentenv,
                                            String payType){
        Log.d(Tag, "rg_modEvent_Purchase");
        // Passes all seven arguments through unchanged.
        StatisticsHelper.postPurchaseEvent(payprice,exchange,currency,quantity, orderId,paymentenv,payType);
    }

    /**
     * 充值超过30元事件
     */
    public static void rg_modEvent_payOver30rmb(String price, String exchange,String currency,
                                            int quantity, String orderid, String paymentenv){

        Log.d(Tag, "rg_modEvent_payOver30rmb===");
        // Quantity is converted with String.valueOf because the event map holds only string
        // values.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("payprice", price);
        map.put("exchange", exchange);
        map.put("currency", currency);
        map.put("quantity", String.valueOf(quantity));
        map.put("orderid", orderid);
        map.put("paymentenv", paymentenv);
        StatisticsHelper.postEvent("rgevent_pay_over30rmb", map);
    }

    /**
     * 观看广告完成时
     * @param admobType
     */
    public static void rg_modEvent_WatchAd(String admobType){
        Log.d(Tag, "rg_modEvent_WatchAd");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("admobType", admobType);
        StatisticsHelper.postEvent("rgwatchad", map);
    }

    /**
     * 点击微信分享时
     */
    public static void rg_modEvent_WechatShare(){
        Log.d(Tag, "rg_modEvent_WechatShare");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("shareType", "wechat");
        StatisticsHelper.postEvent("rgwechatshare", map);

    }

    public static void rg_modEvent_loadingFinish(String admobPlatform) {
        Log.d(Tag, "rg_modEvent_loadingFinish");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AdPlatform", admobPlatform);
        StatisticsHelper.postEvent("rgwatchad_loadingFinish", map);
    }

    /**
     * 点击要看广告按钮
     * @param admobPlatform
     */
    public static void rg_modEvent_ToSeeAd(String admobPlatform) {
        Log.d(Tag, "rg_modEvent_ToSeeAd");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AdPlatform", admobPlatform);
        StatisticsHelper.postEvent("rgwatchad_needToSee", map);
    }

    /**
     * 广告播放完成
     * @param admobPlatform
     */
    public static void rg_modEvent_WatchAdFinish(Integer ret, String admobPlatform) {
        Log.d(Tag, "rg_modEvent_WatchAdFinish");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AdPlatform", admobPlatform);
        // A null ret throws NullPointerException here, before the event is posted.
        map.put("ret", ret.toString());
        StatisticsHelper.postEvent("rgwatchad_watchFinish", map);
    }



    /**
     * 登出的时候
     */
    public static void rg_userLogout(){
        HashMap<String, String> map = new HashMap<String, String>();
        // Posts user_logout with an empty parameter map.
        StatisticsHelper.postEvent("user_logout", map);
    }

    /**
     * 上报简单事件，注册事件带uid
     * @param eventName
     * @param value
     */
    public static void rg_postSimpleEvent(String eventName, String value){
        HashMap<String, String> map = new HashMap<String, String>();
        // For user_register, value is sent as uid. Other events send value under "value" unless it
        // is exactly "0". For example, ("level_up","5") posts {value=5} and ("level_up","0") posts
        // {}. A null eventName, or a null value for other events, throws NullPointerException.
        if (eventName.equals("user_register")){
            map.put("uid", value);
        }else{
            if (!value.equals("0")) {
                map.put("value", value);
            }
        }
        StatisticsHelper.postEvent(eventName, map);
        Log.d("PostSimpleEvent", eventName);

    }

    public static void rg_postLVEvent(int level){
        StatisticsHelper.postLVEvent(level);
    }

    /**
     * 更新sdk里面的游戏信息
     */
    public static void rg_updateGameInfo(String openid, String nickname, String serverid, String serverName, int level, String istime, int Vip, String roleId){
        // Passes every field through unchanged to StatisticsHelper.updateGameInfo.
        StatisticsHelper.updateGameInfo(openid,nickname,serverid, serverName, level, istime, Vip, roleId);
    }

}
