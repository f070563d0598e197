/*
 * Exercises the AppLovin rewarded-ad path behind RGAndroidCocosHelper: starting the ad service,
 * showing an ad, its reward and close callbacks, load and display failures, and consent. Results
 * reach the game as js_FreeVidewResultCallback scripts. When a test swaps AdLovinHelper's private
 * callback field by reflection, results are instead collected in a list. Progress is measured by
 * counting Firebase event names such as rgwatchad_loadingFinish, which rises by one for each load
 * in these tests, so assertions compare counts before and after a step.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.RGInerface.RGInterface;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cocos.helper.RGAndroidCocosHelper;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatro.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdsTest extends AppTestBase {
    /**
     * Ad unit id put into the fake MaxAd objects and expected back in the revenue report and the
     * error scripts.
     */
    private static final String UNIT = "0000000000000000";
    /**
     * Exact result scripts for a finished and a failed watch; tests compare whole lists against
     * them, so an extra result script also fails.
     */
    private static final String COMPLETE = "window.AppNativeJSCallback.js_FreeVidewResultCallback(\"android\" ,\"Complete\");";
    private static final String FAILED = "window.AppNativeJSCallback.js_FreeVidewResultCallback(\"android\" ,\"SeeVdFailed\");";

    /**
     * Collections.frequency counts repeats, since one watch can post the same event twice.
     */
    private int events(String name) {
        return Collections.frequency(FirebaseAnalytics.getInstance(activity).eventNames, name);
    }

    /**
     * callOnReadyToLogin starts the ad service, and idle() lets the work it queued run before the
     * test goes on.
     */
    private void startAdService() {
        RGAndroidCocosHelper.callOnReadyToLogin();
        idle();
    }

    @Test
    public void watchingAnAdCompletesAndReportsItsRevenue() throws Exception {
        // AppLovin is the reported channel; after the service starts, one watch sends exactly one
        // Complete script.
        assertEquals("applovin", RGAndroidCocosHelper.GetADChannel());
        startAdService();
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("applovin");
        assertEquals(Collections.singletonList(COMPLETE), scriptsStartingWith("js_FreeVidewResultCallback"));
        assertEquals(1, events("rgwatchad_needToSee"));
        // Both the reward and the close of a rewarded ad post the finish.
        assertEquals(2, events("rgwatchad_watchFinish"));
        // Two loads, the initial one and the reload after the close, each mirrored to the game as
        // a SeeVideoLoadingFinish BI script.
        assertEquals(2, events("rgwatchad_loadingFinish"));
        assertEquals(2, scriptsStartingWith("js_nativeCallBI(\"android\" ,\"SeeVideoLoadingFinish\"").size());
        String revenue = scriptsStartingWith("js_logAdRevenueCallBack").get(0);
        // The revenue JSON sits escaped between (' and '), so it is cut out and unescaped before
        // parsing.
        JSONObject info = new JSONObject(unescapeJs(revenue.substring(revenue.indexOf("('") + 2, revenue.lastIndexOf("')"))));
        assertEquals("USD", info.getString("currency"));
        assertEquals(UNIT, info.getString("ad_unit"));
        assertEquals("REWARDED", info.getString("ad_type"));
        assertEquals("AppLovin", info.getString("network"));
        assertTrue(info.getDouble("revenue") > 0);
    }

    @Test
    public void noAdYetFailsReportsAndStartsTheService() {
        // Without startAdService no ad exists, so the watch fails at once, reports "rewarded Ad is
        // null" once and starts the service, which sets the mediation provider to max and loads
        // once.
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("applovin");
        assertEquals(Collections.singletonList(FAILED), scriptsStartingWith("js_FreeVidewResultCallback"));
        assertTrue(scriptsStartingWith("js_errorReport(\"rewarded Ad is null, ").size() == 1);
        assertEquals("max", AppLovinSdk.getInstance(activity).mediationProvider);
        assertEquals(1, events("rgwatchad_loadingFinish"));
    }

    @Test
    public void debuggableBuildCompletesWithoutAnAd() {
        // A debuggable app completes a watch with no needToSee event and leaves the mediation
        // provider unset.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startAdService();
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("applovin");
        assertEquals(Collections.singletonList(COMPLETE), scriptsStartingWith("js_FreeVidewResultCallback"));
        assertEquals(0, events("rgwatchad_needToSee"));
        assertEquals(null, AppLovinSdk.getInstance(activity).mediationProvider);
    }

    @Test
    public void adClosedWithoutRewardFailsAndLoadsTheNext() throws Exception {
        startAdService();
        final List<Object> results = new ArrayList<>();
        // Swaps the helper's private callback so results land in the list rather than in game
        // scripts.
        Field callback = AdLovinHelper.class.getDeclaredField("callback");
        callback.setAccessible(true);
        callback.set(AdLovinHelper.getInstance(), (RGInterface.CallBackFunction) data -> results.add(data[0]));
        // Closing a rewarded ad that gave no reward reports SeeVdFailed, posts one finish and
        // loads the next ad, the second loadingFinish.
        AdLovinHelper.getInstance().onAdHidden(new MaxAd(UNIT, "AppLovin", 0, MaxAdFormat.REWARDED));
        assertEquals(Collections.singletonList("SeeVdFailed"), results);
        assertEquals(1, events("rgwatchad_watchFinish"));
        assertEquals(2, events("rgwatchad_loadingFinish"));
    }

    @Test
    public void rewardWithoutACallerAndAFinishWithoutARewardShowNoFurtherAd() throws Exception {
        startAdService();
        AdLovinHelper ads = AdLovinHelper.getInstance();
        // Playing with no caller still shows the loaded ad, whose reward and close post two
        // finishes.
        ads.rg_doAdPlayer(null);
        assertEquals(2, events("rgwatchad_watchFinish"));
        final List<Object> results = new ArrayList<>();
        Field callback = AdLovinHelper.class.getDeclaredField("callback");
        callback.setAccessible(true);
        callback.set(ads, (RGInterface.CallBackFunction) data -> results.add(data[0]));
        MaxAd ad = new MaxAd(UNIT, "AppLovin", 0, MaxAdFormat.REWARDED);
        // Reward then close gives exactly one Complete; the close after a reward adds no
        // SeeVdFailed.
        ads.onRewardedVideoCompleted(ad);
        ads.onAdHidden(ad);
        assertEquals(Collections.singletonList("Complete"), results);
        // Only the close posted a finish: the reload showed no ad of its own.
        assertEquals(3, events("rgwatchad_watchFinish"));
    }

    @Test
    public void failuresAreReportedOncePerUnitAndCode() {
        startAdService();
        AdLovinHelper ads = AdLovinHelper.getInstance();
        // Two failures with unit and code -1009 and one with 204 give two error reports, one per
        // distinct pair.
        ads.onAdLoadFailed(UNIT, new MaxError(-1009));
        ads.onAdLoadFailed(UNIT, new MaxError(-1009));
        ads.onAdLoadFailed(UNIT, new MaxError(204));
        assertEquals(2, scriptsStartingWith("js_errorReport(\"rewarded Ad " + UNIT + " load failed").size());
        int loads = events("rgwatchad_loadingFinish");
        // Each failed load schedules a retry on the main looper; after one second of looper time
        // all three retries have run, adding three loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(loads + 3, events("rgwatchad_loadingFinish"));

        MaxAd ad = new MaxAd(UNIT, "AppLovin", 0, MaxAdFormat.REWARDED);
        // A repeated display failure with code -23 is reported once, yet each failure triggers a
        // load, adding two more.
        ads.onAdDisplayFailed(ad, new MaxError(-23));
        ads.onAdDisplayFailed(ad, new MaxError(-23));
        assertEquals(1, scriptsStartingWith("js_errorReport(\"rewarded Ad " + UNIT + " onAdDisplayFailed: -23").size());
        assertEquals(loads + 5, events("rgwatchad_loadingFinish"));
    }

    @Test
    public void consentFollowsTheSdkConfiguration() {
        // The configuration says GDPR applies, but isGDPR and canRequestAds stay false until the
        // ad service starts and reads it.
        AppLovinSdk.configuration = new AppLovinSdkConfiguration(
                AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR,
                AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        assertFalse(RGAndroidCocosHelper.isGDPR());
        assertFalse(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
        startAdService();
        assertTrue(RGAndroidCocosHelper.isGDPR());
        assertTrue(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
        assertTrue(events("rgwatchad_loadingFinish") > 0);

        // The AppLovin consent flow is shown for the current activity.
        RGAndroidCocosHelper.showAppLovinConsentFlow();
        assertSame(activity, AppLovinSdk.getInstance(activity).getCmpService().shownFor);
    }
}
