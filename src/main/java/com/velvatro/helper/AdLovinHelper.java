/*
 * Wraps one AppLovin MAX rewarded ad and turns its listener events into a single "Complete" or
 * "SeeVdFailed" answer on the callback stored by rg_doAdPlayer. createRewardedAd builds the ad for
 * a unit id and starts loading. A watch request shows the ad if it is ready and otherwise reloads,
 * and onAdLoaded shows it while a callback is still pending. rg_seeFinish, set by the completion
 * and reward events, decides the answer in onAdHidden, which then reloads for the next request.
 */
package com.velvatro.helper;

import android.os.Handler;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.RGInerface.RGInterface;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;

import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AdLovinHelper implements MaxRewardedAdListener, MaxAdRevenueListener {
    public static final String Tag = "AdLovinHelper";
    private static AdLovinHelper _instance = null;
    private MaxRewardedAd rewardedAd = null;
    private RGInterface.CallBackFunction callback = null;
    /**
     * Reset to false by each show request and set to true by onRewardedVideoCompleted or
     * onUserRewarded; onAdHidden reads it to choose between success and failure.
     */
    private boolean rg_seeFinish = false;
    /**
     * For each ad unit id, the error codes already reported, so each unit-and-code pair reaches
     * ReportError only once for the life of this instance; entries are never removed.
     */
    private HashMap<String, HashSet<Integer>> _videoFaildReasonMap = new HashMap<>();

    public static AdLovinHelper getInstance() {
        if (_instance == null) {
            _instance = new AdLovinHelper();
        }
        return _instance;
    }

    void createRewardedAd(String unitId) {
        // Outside release state no ad object is created and rewardedAd stays null; rg_doAdPlayer
        // answers "Complete" in that state before it reads the field.
        if (!RGAndroidCocosHelper.GetReleaseState()) {
            return;
        }
        Log.d(Tag, "unitId: " + unitId);
        // The ad is bound to the current activity; calling this again replaces rewardedAd with the
        // instance for the new unit id.
        rewardedAd = MaxRewardedAd.getInstance(unitId, MelraTixHelper.getCurrentActivity());
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        loadAdOnUiThread();
    }

    /**
     * Assumes createRewardedAd has already set rewardedAd; the listener events that call this come
     * from that ad object.
     */
    void loadAdOnUiThread() {
        Log.d(Tag, "try loadAd");
        rewardedAd.loadAd();
    }

    void rg_doAdPlayer(RGInterface.CallBackFunction function)
    {
        // Non-release builds answer "Complete" at once, without showing any ad.
        if(!RGAndroidCocosHelper.GetReleaseState())
        {
            if (function != null){
                function.callBackFunc("Complete");
            }
            return;
        }

        // No ad object yet means the SDK is still starting, was never started, or consent blocked
        // loading; the caller is failed at once and checkMaxInit decides which step to retry.
        if (rewardedAd == null) {
            if (function != null){
                function.callBackFunc("SeeVdFailed");
            }
            showDisplayerrorAlert();
            AdMobLovinHelper.getInstance().checkMaxInit();
            return;
        }else {
            // Storing the callback before showing lets onAdLoaded show the ad once a pending load
            // finishes, and lets onUserRewarded or onAdHidden answer it later.
            this.callback = function;
            rg_seeFinish = false;
            Log.d(Tag, "rg_doAdPlayer");
            Log.d(Tag, "showAd");
            if( rewardedAd.isReady()){
                Log.d(Tag, "try showAd");
                rewardedAd.showAd();
            } else {
                Log.d(Tag, "try loadAd");
                // Because callback is now set, a successful load makes onAdLoaded show the ad
                // without a second request.
                rewardedAd.loadAd();
                showDisplayerrorAlert();
            }
        }

    }

    public void showDisplayerrorAlert() {
    }


    @Override
    public void onAdLoaded(MaxAd ad) {
        if (!RGAndroidCocosHelper.GetReleaseState())
        {
            return;
        }
        RGEventDotHelper.do_MobEvent_loadingAdFinish("AdLovin");
        // A non-null callback means a watch request is still waiting, so the fresh ad is shown;
        // loads with no pending request only keep the ad ready.
        if (callback != null) {
            Log.d(Tag, "[onAdLoaded] try showAd");
            rewardedAd.showAd();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("AdHelper", "onAdHidden=======");
        Log.d("AdHelper", "ret=======");
        // A reward event has already sent "Complete" and cleared callback; a finished video with
        // no reward event is answered here, so the reload below shows no unrequested ad.
        if (rg_seeFinish){
            RGEventDotHelper.do_MobEvent_SeeAdFinish(0, "AdLovin");
            AdHelper.getInstance().trackNetWork();
            if (callback != null){
                callback.callBackFunc("Complete");
                callback = null;
            }
        } else {
            // Closed before completion or reward: failure code 1 is logged, and "SeeVdFailed" is
            // sent if the request has not been answered yet.
            RGEventDotHelper.do_MobEvent_SeeAdFinish(1, "AdLovin");
            if (callback != null){
                callback.callBackFunc("SeeVdFailed");
                callback = null;
            }
        }
        loadAdOnUiThread();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {

        if (!RGAndroidCocosHelper.GetReleaseState())
        {
            return;
        }
        // Example: the first failure with code 5 for unit U stores {U: {5}} and is reported; a
        // second code 5 for U is not reported, but a later different code is.
        boolean isDuplicateReport = false;
        if(_videoFaildReasonMap.containsKey(adUnitId)){
            HashSet<Integer> hashset =  _videoFaildReasonMap.get(adUnitId);
            if (hashset.contains(maxError.getCode())) {
                isDuplicateReport = true;
            } else {
                hashset.add(maxError.getCode());
            }
        }else{
            HashSet<Integer> hashset =  new HashSet<Integer>();
            hashset.add(maxError.getCode());
            _videoFaildReasonMap.put(adUnitId, hashset);
        }

        if (!isDuplicateReport) {
            RGCocosCallbackHelper.ReportError("rewarded Ad " + adUnitId + " load failed: " + maxError.getCode());
        }
        // Each failure schedules another retry, so loading is retried every second while it keeps
        // failing; new Handler() binds to the calling thread's looper, so this callback must run
        // on a thread that has one.
        new Handler().postDelayed(new Runnable(){
            public void run(){
                // Retry loading after 1000ms
                loadAdOnUiThread();
            }
        }, 1000);
        Log.e(Tag, "onAdLoadFailed  errorCode: " + maxError.getCode());
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // The reload is started before the failure bookkeeping, and the stored callback is left in
        // place, so onAdLoaded shows the new ad when it arrives.
        loadAdOnUiThread();
        // A null ad is filed under a fixed key, so its error codes are still deduplicated.
        String adID = maxAd != null ? maxAd.getAdUnitId() : "default-id-max-ad-null";
        boolean isDuplicateReport = false;
        if(_videoFaildReasonMap.containsKey(adID)){
            HashSet<Integer> hashset =  _videoFaildReasonMap.get(adID);
            if (hashset.contains(maxError.getCode())) {
                isDuplicateReport = true;
            } else {
                hashset.add(maxError.getCode());
            }
        }else{
            HashSet<Integer> hashset =  new HashSet<Integer>();
            hashset.add(maxError.getCode());
            _videoFaildReasonMap.put(adID, hashset);
        }
        if (!isDuplicateReport) {
            RGCocosCallbackHelper.ReportError("rewarded Ad " + adID + " onAdDisplayFailed: " + maxError.getCode());
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        rg_seeFinish = true;
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
        // A reward counts as success: "Complete" is sent and callback cleared, and rg_seeFinish is
        // set so the later onAdHidden sends no second answer.
        rg_seeFinish = true;
        RGEventDotHelper.do_MobEvent_SeeAdFinish(0, "AdLovin");
        AdHelper.getInstance().trackNetWork();
        if (callback != null){
            callback.callBackFunc("Complete");
        }
        Log.d("AdHelper", "onUserRewarded=======Complete");
        callback = null;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Revenue goes to two places: AppsFlyer ad-revenue logging, tagged as a rewarded unit and
        // in US dollars, and the game, as a JSON string with currency, revenue, unit, format and
        // network.
        Map<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("ad_unit", ad.getAdUnitId());
        additionalParameters.put("ad_type", AppsFlyerAdNetworkEventType.REWARDED.toString());
        additionalParameters.put("ecpm_payload", "encrypt");
        AppsFlyerAdRevenue.logAdRevenue(ad.getNetworkName(), MediationNetwork.applovinmax, Currency.getInstance(Locale.US), ad.getRevenue(), additionalParameters);

        JSONObject adInfo = new JSONObject();

        try {
            adInfo.put("currency", Currency.getInstance(Locale.US).getCurrencyCode());
            adInfo.put("revenue", ad.getRevenue());
            adInfo.put("ad_unit", ad.getAdUnitId());
            adInfo.put("ad_type", ad.getFormat().getLabel());
            adInfo.put("network", ad.getNetworkName());
            RGCocosCallbackHelper.logAdRevenueCallBack(adInfo.toString());
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it propagates out of this listener call.
            throw new RuntimeException(e);
        }
    }


}
