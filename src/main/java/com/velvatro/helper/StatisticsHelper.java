/*
 * Sends the game's analytics to Firebase Analytics, Crashlytics, Remote Config, AppsFlyer and
 * Facebook app events, and keeps shared ids in static fields. init must run before postEvent,
 * postLVEvent, postPurchaseEvent, onResumeEvent and onPauseEvent, because those use
 * mFirebaseAnalytics without a null check. initAppsFlyer registers a conversion listener whose
 * map, or a campaign string passed to setAdjustCampaign, is turned into JSON on the UI thread.
 * That JSON is stored on the singleton and handed, URL-encoded, to the callback from
 * getAppSflyerUserConversionDataStr, either at once or when it arrives.
 */
package com.velvatro.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.RGInerface.RGInterface;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.cocos.helper.RGAndroidCocosHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalrafen.prisonbreak.R;
import com.util.GetDevice;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsHelper {
    public final static String Tag = "StatisticsHelper";
    /**
     * Created on first use by getInstance; the conversion listener and setAdjustCampaign both
     * write into this one object.
     */
    private static StatisticsHelper _instance;
    /**
     * Assigned only by init; updateGameInfo checks it for null, the other static event methods do
     * not.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Once non-null, updateGameInfo skips its AppsFlyer id block; initAppsFlyerAfterLogin stores
     * distinctId here, updateGameInfo stores GameUid.
     */
    private static String mUserId;
    /**
     * Overwritten by every updateGameInfo call, whatever the event name.
     */
    public static String gameUid;
    /**
     * Starts true and is flipped by onResumeEvent and onPauseEvent.
     */
    private static boolean isForeground = true;
    /**
     * Boolean Remote Config keys; each is paired with the event name of the same position below,
     * logged when the flag reads true.
     */
    public static final String REMOTE_CONFIG_PAY_PREDICT_KEY = "AOS_will_pay";
    public static final String REMOTE_CONFIG_PAY_100_PREDICT_KEY = "AOS_will_pay100";
    public static final String REMOTE_CONFIG_ECOMMERCE_PURCHASE_PREDICT_KEY = "AOS_will_purchase";
    public static final String REMOTE_CONFIG_ECOMMERCE_PURCHASE_T2_PREDICT_KEY = "AOS_will_purchase_T2";
    public static final String PAY_PREDICT_EVENT = "AOS_will_pay_prediction";
    public static final String PAY_100_PREDICT_EVENT = "AOS_will_pay100_prediction";
    public static final String ECOMMERCE_PURCHASE_PREDICT_EVENT = "AOS_will_purchase_prediction";
    public static final String ECOMMERCE_PURCHASE_T2_PREDICT_EVENT = "AOS_will_purchase_T2_prediction";


    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static StatisticsHelper getInstance(){
        if (_instance == null) {
            _instance = new StatisticsHelper();
        }

        return _instance;
    }

    /**
     * Package-private, so code outside this package gets the object only through getInstance.
     */
    StatisticsHelper(){}

    /**
     * FirebaseApp must be initialized before the analytics instance is taken, and
     * mFirebaseAnalytics must be set before checkFetchRemoteConfig, which copies the field into
     * its completion callback.
     */
    public void init(){
        FirebaseApp.initializeApp(MelraTixHelper.getContext());

        // Runs on its own thread, so GoogleAID may still be "" when init returns.
        getGAIDThread();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MelraTixHelper.getContext());
        // Fetch Remote Config data
        checkFetchRemoteConfig();
    }

    //第三方初始化参数
    private static void initAdjustAfterLogin(String adjust_id, String appName) {
        // Any exception while reading the token or building the config is swallowed, so callers
        // see no failure.
        try {
            String adjust_token = MelraTixHelper.getResString(R.string.adjust_token);
            final Application mApplication = MelraTixHelper.getCurrentActivity().getApplication();
            final AdjustConfig config = new AdjustConfig(mApplication, adjust_token, AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setLogLevel(LogLevel.ERROR);
            config.setSendInBackground(true);
        } catch (Exception e) {
        }
    }

    //第三方初始化参数
    public static void initAppsFlyer(final Application app) {
        // Each conversion entry is copied into a JSON object; the whole result is then delivered
        // on the UI thread.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                JSONObject res = new JSONObject();
                try {
                    Iterator<String> it = conversionData.keySet().iterator();
                    while (it.hasNext())
                    {
                        String key = it.next();
                        res.put(key, conversionData.get(key));
                        // The af_dp value fills RGAndroidCocosHelper.DeepLink only while that is
                        // still "", so an existing deep link is never replaced; a non-String value
                        // throws, which the catch below absorbs, ending the loop and leaving later
                        // keys out of the JSON.
                        if(key.equals("af_dp") && RGAndroidCocosHelper.DeepLink.equals("")){
                            String deepLink = (String)conversionData.get(key);
                            if (deepLink != null){
                                RGAndroidCocosHelper.DeepLink = deepLink;
                            }
                        }
                    }
                } catch (Exception ex){
                }
                // Holds whatever entries were added before any exception.
                final String conversionDataString=res.toString();
                // Field writes and the callback run on the UI thread, the same thread
                // setAdjustCampaign uses for its writes.
                MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A waiting callback is invoked here but not cleared, so each later
                        // delivery calls it again with the newer JSON.
                        StatisticsHelper.getInstance()._conversionDataString = conversionDataString;
                        Log.d(Tag, "afafaf conversionData json : " + StatisticsHelper.getInstance()._conversionDataString);
                        if (StatisticsHelper.getInstance().tempCallbackFun != null ){
                            StatisticsHelper.getInstance().tempCallbackFun.callBackFunc(URLEncoder.encode(StatisticsHelper.getInstance()._conversionDataString));
                        }
                    }
                });

            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // The dev key comes from string resources.
        String af_token = app.getResources().getString(R.string.appsflyer_token);
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().init(af_token, conversionListener, app.getApplicationContext());
        // Makes the SDK wait for a customer user id, which initAppsFlyerAfterLogin or
        // updateGameInfo sets later.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().start(app);

        try {
            // Ad revenue setup failures are swallowed so AppsFlyer tracking still starts.
            AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(app).build());
        } catch (Exception e) {
        }
    }

    //登陆后再次设置参数
    public static void initAppsFlyerAfterLogin(String distinctId, String GameUid) {
        // A null id is logged as "?".
        Log.d("af", "appsflyer," + (distinctId == null ? "?" : distinctId) + "," + (GameUid == null ? "?" : GameUid));
        // Only non-null, non-empty ids go into the map.
        Map<String, Object> eventValue = new HashMap<>();
        if (distinctId != null && !distinctId.isEmpty()) {
            // Setting mUserId here makes a later EnterServer in updateGameInfo skip its own id
            // block.
            mUserId = distinctId;
            eventValue.put("ta_distinct_id", distinctId);
            Log.d("af", "appsflyer.ta_distinct_id," + distinctId);
        }
        if (GameUid != null && !GameUid.isEmpty()) {
            eventValue.put("ta_account_id", GameUid);
            Log.d("af", "appsflyer.ta_account_id," + GameUid);
        }
        // With both ids null or empty, nothing is sent to AppsFlyer.
        if (!eventValue.isEmpty() ){
            AppsFlyerLib.getInstance().setAdditionalData(eventValue);
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(GameUid, MelraTixHelper.getCurrentActivity().getApplication());
        }
    }

    // 获取设备唯一id
    public String getAppsFlyerId() {
        // Null becomes "", so callers never receive null.
        String id = AppsFlyerLib.getInstance().getAppsFlyerUID(MelraTixHelper.getContext());
        if (id == null){
            id = "";
        }
        return id;
    }

    //第三方初始化参数
    public static String GoogleAID = "";
    /**
     * The ad id lookup blocks and is not allowed on the main thread, hence the new thread.
     */
    public void getGAIDThread() {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MelraTixHelper.getCurrentActivity());
                    GoogleAID = adInfo.getId();
                    if(TextUtils.isEmpty(GoogleAID) || "00000000-0000-0000-0000-000000000000".equals(GoogleAID)){
                        GoogleAID = null;
                    }
                } catch (Exception e) {
                    GoogleAID = "";
                }
            }
        }).start();
    }

    /**
     * Limits Remote Config fetches to one per day, tracking the last completion time in private
     * SharedPreferences.
     */
    private static void checkFetchRemoteConfig() {
        final SharedPreferences remoteConfigPreferences = MelraTixHelper.getContext().getSharedPreferences(
                "remote_config_preferences", Context.MODE_PRIVATE);
        long lastFetchTime = remoteConfigPreferences.getLong("lastFetchTime", -1);
        long currentTime = System.currentTimeMillis();

        // The default of -1 means never fetched; otherwise the gap must reach 86,400,000 ms, so a
        // check 86,399,999 ms after the last fetch does nothing.
        if ( (lastFetchTime < 0) || ((currentTime - lastFetchTime) >= 24 * 60 * 60 * 1000)) {
            final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            final FirebaseAnalytics firbaseAnalytics = mFirebaseAnalytics;
            // XML defaults give getBoolean a value even when the fetch fails.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(MelraTixHelper.getCurrentActivity(), new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // onComplete runs only for a finished task, so the time is stored
                            // after failed fetches too, and the next attempt waits a full day
                            // either way.
                            if (task.isComplete()) {
                                remoteConfigPreferences.edit().putLong("lastFetchTime", System.currentTimeMillis()).commit();
                            }

                            // 检查预测用户并上报事件
                            if (firebaseRemoteConfig.getBoolean(REMOTE_CONFIG_PAY_PREDICT_KEY)) {
                                firbaseAnalytics.logEvent(PAY_PREDICT_EVENT, new Bundle());
                            }
                            if (firebaseRemoteConfig.getBoolean(REMOTE_CONFIG_PAY_100_PREDICT_KEY)) {
                                firbaseAnalytics.logEvent(PAY_100_PREDICT_EVENT, new Bundle());
                            }
                            if (firebaseRemoteConfig.getBoolean(REMOTE_CONFIG_ECOMMERCE_PURCHASE_PREDICT_KEY)) {
                                firbaseAnalytics.logEvent(ECOMMERCE_PURCHASE_PREDICT_EVENT, new Bundle());
                            }
                            if (firebaseRemoteConfig.getBoolean(REMOTE_CONFIG_ECOMMERCE_PURCHASE_T2_PREDICT_KEY)) {
                                firbaseAnalytics.logEvent(ECOMMERCE_PURCHASE_T2_PREDICT_EVENT, new Bundle());
                            }
                        }
                    });
        }
    }

    /**
     * Stores GameUid for every event; only "EnterServer" sets the AppsFlyer ids and logs
     * app_launch, and the Firebase user id is updated on every call once init has run.
     */
    public static void updateGameInfo(final String Event, final String GameUid, String Lv, String Gold, int Evolution, String serverName, int vipLv, String distinctId) {
        gameUid = GameUid;
        if ("EnterServer".equals(Event)) {
            try {
                // Runs only if no id was set before. As in initAppsFlyerAfterLogin, distinctId
                // goes to ta_distinct_id and GameUid to ta_account_id.
                if (mUserId == null && GameUid != null && distinctId != null && !distinctId.isEmpty() && !GameUid.isEmpty()) {
                    HashMap<String, Object> eventValue = new HashMap<>();
                    Log.d("af", "appsflyer.ta_distinct_id," + distinctId);
                    Log.d("af", "appsflyer.ta_account_id," + GameUid);
                    eventValue.put("ta_distinct_id", distinctId);
                    eventValue.put("ta_account_id", GameUid);
                    mUserId = GameUid;
                    AppsFlyerLib.getInstance().setAdditionalData(eventValue);
                    AppsFlyerLib.getInstance().setCustomerUserId(GameUid);
                }
                // The first device id lookup is used unless it is blank, then the second;
                // app_launch is sent only with a non-blank id, and any exception here is logged
                // without stopping the Firebase update below.
                final Context context = MelraTixHelper.getContext();
                String androidID = GetDevice.readDeviceID(context);
                if (androidID.trim().isEmpty()) {
                    androidID = GetDevice.getDeviceId(context);
                }
                if (!androidID.trim().isEmpty()) {
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("local_deviceid",androidID);
                    AppsFlyerLib.getInstance().logEvent(context, "app_launch", eventValue);
                }
                Log.d("af","app_launch"+"," + GameUid+","+ distinctId);
            } catch (Exception e) {
                Log.d("af","appsflyer.app_launch.fail."+e.getMessage());
            }
        }
        //更新firebase uid
        if (null != mFirebaseAnalytics){
            // Receives GameUid as passed, including null.
            mFirebaseAnalytics.setUserId(GameUid);
        }
    }

    /**
     * Reads a public static int field by reflection, e.g. getResId(R.string.class,
     * "appsflyer_token") gives the same int as R.string.appsflyer_token; any failure is logged and
     * gives 0.
     */
    public static int getResId(Class container, String annoName) throws Exception {
        int anno = 0;
        try {
            if (container != null) {
                Field field = container.getField(annoName);
                if (field != null) {
                    // The field is static, so the object passed to get is ignored.
                    anno = (int) field.get(container);
                }
            }
        } catch (Exception e) {
            Log.e(Tag, "getResId.fail", e);
            anno = 0;
        }
        return anno;
    }

    /**
     * Builds the nested class name, e.g. ("com.dalrafen.prisonbreak", "string", "adjust_token")
     * loads com.dalrafen.prisonbreak.R$string; a class or field that cannot be found gives 0.
     */
    public static int getResId(String packageName, String containerName, String annoName) throws Exception {
        int anno = 0;
        try {
            Class container = Class.forName(packageName + ".R$" + containerName);
            if (container != null) {
                Field field = container.getField(annoName);
                if (field != null) {
                    anno = (int) field.get(container);
                }
            }
        } catch (Exception e) {
            Log.e(Tag, "getResId.fail", e);
            anno = 0;
        }
        return anno;
    }
    /**
     * map_value must not be null, as its toString runs first; every entry goes to Firebase as a
     * string parameter under the same event name.
     */
    public static void postEvent(final String event, Map<String, String> map_value) {
        Log.d(Tag,"do_umentMobEvent :"+"id"+"   "+event+"     params: "+" "+ map_value.toString());
        Bundle param = new Bundle();
        Iterator<Map.Entry<String, String>> entries = map_value.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            param.putString(entry.getKey(), entry.getValue());
        }

        mFirebaseAnalytics.logEvent(event, param);

        Map<String, Object>  eventValue= new HashMap<>();
        eventValue.put("af_success", true);
        eventValue.put("af_content_id", "Common");
        // AppsFlyer gets the event name with only the two fixed values, not the map's entries.
        AppsFlyerLib.getInstance().logEvent(MelraTixHelper.getContext(), event, eventValue);

        // This event also counts as a tutorial completion for AppsFlyer, and below it adds a
        // Crashlytics breadcrumb.
        if (event.equals("guide_talk_merge_build")) {
            Map<String, Object>  eventValue1= new HashMap<>();
            eventValue1.put("af_success", true);
            eventValue1.put("af_content_id", "MergeBuild");
            AppsFlyerLib.getInstance().logEvent(MelraTixHelper.getContext(), "af_tutorial_completion", eventValue1);

        }
        // Only these event names leave Crashlytics breadcrumbs.
        if (event.equals("world_news_show")) {
            FirebaseCrashlytics.getInstance().log("tutorial_begin");
        } else if (event.equals("guide_talk_merge_build")) {
            FirebaseCrashlytics.getInstance().log("tutorial_complete");
        } else if (event.equals("earned_vc") || event.equals("spend_vc")) {
            int value = 0;
            if (map_value.get("value") != null && !map_value.get("value").equals("")) {
                // A "value" that is not a whole number leaves the key at 0.
                try {
                    value = Integer.valueOf(map_value.get("value"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The key is set even when "value" is missing, as 0; e.g. "25" gives 25.
            FirebaseCrashlytics.getInstance().setCustomKey("value", value);
            FirebaseCrashlytics.getInstance().log(event);
        }
    }
    /**
     * Every level goes to af_level_achieved_all; only 5, 10, 15, 30 and 47 also get their own
     * event, e.g. 10 sends "af_level_achieved_10" while 11 sends none.
     */
    public static void postLVEvent(final int LV) {
        Map<String, Object>  eventValue = new HashMap<>();
        eventValue.put("af_level", LV);
        AppsFlyerLib.getInstance().logEvent(MelraTixHelper.getContext(), "af_level_achieved_all", eventValue);
        if(LV == 5 || LV == 10 || LV ==15 || LV ==30 || LV ==47){
            Map<String, Object>  eventParameters = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(MelraTixHelper.getContext(), "af_level_achieved_" + LV, eventParameters);
        }

        // level up
        Bundle levelBundle = new Bundle();
        levelBundle.putInt("level", LV);
        mFirebaseAnalytics.logEvent("level_up", levelBundle);
    }

    /**
     * Reports one purchase to three services: AppsFlyer gets price as the raw string, Firebase a
     * double and Facebook a BigDecimal. The Firebase and Facebook steps each have their own try,
     * so "4.99" reaches all three, while "4,99" fails parsing in both and only the AppsFlyer event
     * is sent.
     */
    public static void postPurchaseEvent(final String price, final String productId, final String currencyCode, final int amountFinal, final String orderId, final String productName, final String CHID) {

        //appsflyer
        Log.d(Tag,"rg_modEvent_Purchase");
        Log.d(Tag,"rg_modEvent_Purchase");
        Map<String, Object>  param1 = new HashMap<>();
        param1.put("af_revenue", price);
        param1.put("af_content_type", "GiftPack");
        param1.put("af_content_id", productId);
        param1.put("af_currency", currencyCode);
        param1.put("af_order_id", orderId);
        AppsFlyerLib.getInstance().logEvent(MelraTixHelper.getContext().getApplicationContext(),AFInAppEventType.PURCHASE,param1);

        Log.d("apsflyer", "price=====" + price);
        //firebase
        try {
            Bundle purchaseBundle = new Bundle();
            double priceValue = Double.valueOf(price);
            purchaseBundle.putString("transaction_id", orderId);
            purchaseBundle.putDouble("value", priceValue);
            purchaseBundle.putString("currency", currencyCode);
            purchaseBundle.putDouble("success", 1);

            Bundle itemBundle = new Bundle();
            itemBundle.putString("item_name", productId);
            itemBundle.putString("item_category", "GiftPack");
            // One item bundle is sent in the standard items array.
            purchaseBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{itemBundle});
            purchaseBundle.putString("uid", CHID);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, purchaseBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //facebook
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(MelraTixHelper.getContext());
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_type", "GiftPack");
            parameters.putString("fb_content_id", productId);
            parameters.putString("fb_order_id", orderId);
            parameters.putString("uid", CHID);
            // Currency.getInstance throws for a code that is not a known ISO 4217 code; the catch
            // below then skips the Facebook event.
            logger.logPurchase(new BigDecimal(price), Currency.getInstance(currencyCode), parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires init first; logs app_open with type "resume".
     */
    public static void onResumeEvent() {
        isForeground = true;

        Bundle bundle = new Bundle();
        bundle.putString("type", "resume");
        mFirebaseAnalytics.logEvent("app_open", bundle);
    }

    /**
     * Requires init first; logs app_close with type "pause".
     */
    public static void onPauseEvent() {
        isForeground = false;

        Bundle bundle = new Bundle();
        bundle.putString("type", "pause");
        mFirebaseAnalytics.logEvent("app_close", bundle);
    }

    /**
     * Null until conversion data or a campaign arrives; the latest delivery replaces it.
     */
    private String _conversionDataString = null;
    /**
     * Holds only the most recent waiting callback; a second call made before any data arrives
     * replaces the first.
     */
    private RGInterface.CallBackFunction tempCallbackFun = null;

    /**
     * When data is stored, the callback runs at once on the calling thread; otherwise it is kept
     * and called later on the UI thread.
     */
    public void getAppSflyerUserConversionDataStr(RGInterface.CallBackFunction callback){
        if(null != _conversionDataString){
            callback.callBackFunc(URLEncoder.encode(_conversionDataString));
        }else{
            tempCallbackFun = callback;
        }
    }

    public void setAdjustCampaign(String campaign){
        if(null == campaign || "".equals(campaign)){
            return;
        }
        // Only space characters are removed; tabs and other whitespace stay.
        campaign = campaign.replaceAll(" ","");
        // Splits on parentheses, e.g. "My Camp (123)" becomes "MyCamp(123)", then ["MyCamp",
        // "123"], giving {"campaign":"MyCamp","campaign_id":"123"}, while "Summer" gives
        // {"campaign":"Summer"}.
        String[] campaignInfo = campaign.split("\\(|\\)");
        JSONObject res = new JSONObject();;
        try {
            if(campaignInfo.length < 2){
                res.put("campaign",campaign);
            }else{
                res.put("campaign",campaignInfo[0]);
                res.put("campaign_id",campaignInfo[1]);
            }
        } catch (Exception ex){
        }
        final String conversionDataString=res.toString();
        // Uses the same UI-thread delivery as the conversion listener, so whichever of the two
        // arrives last sets the stored JSON.
        MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatisticsHelper.this._conversionDataString = conversionDataString;
                Log.d(Tag, "adjust conversionData json : " + StatisticsHelper.this._conversionDataString);
                if (StatisticsHelper.this.tempCallbackFun != null ){
                    StatisticsHelper.this.tempCallbackFun.callBackFunc(URLEncoder.encode(StatisticsHelper.this._conversionDataString));
                }
            }
        });
    }
}
