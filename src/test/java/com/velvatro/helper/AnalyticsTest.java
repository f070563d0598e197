/*
 * Checks how RGAndroidCocosHelper and related helpers forward game events to Firebase Analytics,
 * AppsFlyer, Crashlytics and Firebase Performance, by reading what each library instance has
 * recorded. The lookup helpers take the latest entry for an event name, so a test that posts an
 * event twice reads the later one. Install-referrer broadcasts and activity intents feed the
 * deep-link tests. Scripts sent back to the game are read through scriptsStartingWith.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.cocos.helper.RGAndroidCocosHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.velvatro.AppTestBase;
import com.velvatro.sdkManager.RGSDKManager;

import org.cocos2dx.lib.Cocos2dxHttpURLConnection;
import org.cocos2dx.lib.HttpURLConnection;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class AnalyticsTest extends AppTestBase {
    private FirebaseAnalytics firebase() {
        return FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Relies on eventNames and eventParams being kept at matching indices, so the index of the
     * last matching name selects that event's bundle.
     */
    private Bundle lastFirebase(String event) {
        return firebase().eventParams.get(firebase().eventNames.lastIndexOf(event));
    }

    /**
     * Same lookup for AppsFlyer, but returns null for an event never tracked; tests use that to
     * assert absence.
     */
    private static Map<String, Object> lastAppsFlyer(String event) {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        int i = af.eventNames.lastIndexOf(event);
        return i < 0 ? null : af.eventValues.get(i);
    }

    /**
     * Sends the Play install-referrer broadcast to the app's own package, then idles so the
     * receiver runs before the test reads the deep link.
     */
    private static void referrer(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("com.dalrafen.prisonbreak").putExtra("referrer", referrer));
        idle();
    }

    /**
     * Returns null until conversion data has been sent. Otherwise it takes the last such script,
     * cuts the text between the first ," and the final quote, turns + into spaces and URL-decodes
     * it.
     */
    private static String conversionData() {
        List<String> sent = scriptsStartingWith("js_getAFConversionData(\"android\" ,\"");
        if (sent.isEmpty()) {
            return null;
        }
        String script = sent.get(sent.size() - 1);
        return Uri.decode(script.substring(script.indexOf(",\"") + 2, script.lastIndexOf('"')).replace('+', ' '));
    }

    @Test
    public void simpleEventsFollowTheValueRules() {
        // An event without a value gives Firebase an empty bundle, while AppsFlyer gets
        // af_content_id Common.
        RGAndroidCocosHelper.PostSDKEvent("world_news_show");
        assertTrue(lastFirebase("world_news_show").isEmpty());
        assertEquals("Common", lastAppsFlyer("world_news_show").get("af_content_id"));
        // user_register puts its value under uid; the other valued events put it under value.
        RGAndroidCocosHelper.PostValuedSDKEvent("user_register", "0");
        assertEquals("0", lastFirebase("user_register").getString("uid"));
        RGAndroidCocosHelper.PostValuedSDKEvent("earned_vc", "250");
        assertEquals("250", lastFirebase("earned_vc").getString("value"));
        // An integer value is also set as a Crashlytics custom key; a non-integer such as 12.5
        // sets that key to 0.
        assertEquals(250, FirebaseCrashlytics.getInstance().customKeys.get("value"));
        RGAndroidCocosHelper.PostValuedSDKEvent("spend_vc", "12.5");
        assertEquals("12.5", lastFirebase("spend_vc").getString("value"));
        assertEquals(0, FirebaseCrashlytics.getInstance().customKeys.get("value"));
        // guide_talk_merge_build is tracked in AppsFlyer as af_tutorial_completion with content id
        // MergeBuild.
        RGAndroidCocosHelper.PostSDKEvent("guide_talk_merge_build");
        assertEquals("MergeBuild", lastAppsFlyer("af_tutorial_completion").get("af_content_id"));
    }

    @Test
    public void levelUpPostsTheNamedLevelsOnly() {
        // Levels 4, 5 and 47 all reach af_level_achieved_all and Firebase level_up, but only 5 and
        // 47 get a per-level event.
        for (int level : new int[]{4, 5, 47}) {
            RGAndroidCocosHelper.PostLVUPEvent(level);
        }
        assertEquals(47, lastAppsFlyer("af_level_achieved_all").get("af_level"));
        assertFalse(AppsFlyerLib.getInstance().eventNames.contains("af_level_achieved_4"));
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("af_level_achieved_5"));
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("af_level_achieved_47"));
        assertEquals(47, lastFirebase("level_up").getInt("level"));
    }

    @Test
    public void uploadUserInfoSetsTheIdsOnEnterServerAndResendsTheHeadImageOnce() {
        // A cached head-image path is preset so the re-upload on entering the server can be
        // checked.
        activity.getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE).edit()
                .putString("LOCAL_HEADIMG_CACHE", "/cache/head.jpg").commit();
        // The Login stage sets only the Firebase user id; the AppsFlyer customer id and app_launch
        // wait for EnterServer.
        RGAndroidCocosHelper.UploadUserInfo("Login", "uid-1", "s1", "0", 0, "", 1, "distinct-1");
        assertEquals("uid-1", firebase().userId);
        assertNull(AppsFlyerLib.getInstance().customerUserId);
        assertNull(lastAppsFlyer("app_launch"));
        // Two EnterServer calls: the AppsFlyer ids keep the first user, Firebase follows the
        // latest, and the head image is resent only once.
        RGAndroidCocosHelper.UploadUserInfo("EnterServer", "uid-1", "s1", "0", 0, "", 1, "distinct-1");
        RGAndroidCocosHelper.UploadUserInfo("EnterServer", "uid-2", "s1", "0", 0, "", 1, "distinct-2");
        assertEquals("uid-1", AppsFlyerLib.getInstance().customerUserId);
        assertEquals("distinct-1", AppsFlyerLib.getInstance().additionalData.get("ta_distinct_id"));
        assertFalse(((String) lastAppsFlyer("app_launch").get("local_deviceid")).isEmpty());
        assertEquals("uid-2", firebase().userId);
        assertEquals(java.util.Collections.singletonList("window.AppNativeJSCallback.js_reUploadHeadPic('/cache/head.jpg');"),
                scriptsStartingWith("js_reUploadHeadPic"));
    }

    @Test
    public void syncGameDataKeepsTheRole() {
        // The three-argument call sets the Crashlytics user id; the four-argument call also stores
        // its first argument as WB_PLAYER_ROLE_ID along with the registration time, and each call
        // logs once under the AppActivity tag.
        RGAndroidCocosHelper.SyncGameData("uid-7", "s2", "role-1");
        assertEquals("uid-7", FirebaseCrashlytics.getInstance().userId);
        RGAndroidCocosHelper.SyncGameData("uid-8", "s2", "role-1", "1700000000");
        android.content.SharedPreferences cache = activity.getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
        assertEquals("uid-8", cache.getString("WB_PLAYER_ROLE_ID", ""));
        assertEquals("1700000000", cache.getString("WB_PLAYER_ROLE_REGTIME", ""));
        assertEquals(2, org.robolectric.shadows.ShadowLog.getLogsForTag("AppActivity").size());
    }

    @Test
    public void launchOverRemovesTheLaunchImageAndTellsAppsFlyer() {
        // The launch image is a sibling of the GL view in the same parent; after LaunchOver's
        // posted work runs, that parent has one child fewer.
        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        int children = frame.getChildCount();
        RGAndroidCocosHelper.LaunchOver("account-1", "uid-1");
        idle();
        assertEquals(children - 1, frame.getChildCount());
        assertEquals("account-1", AppsFlyerLib.getInstance().additionalData.get("ta_distinct_id"));
        assertEquals("uid-1", AppsFlyerLib.getInstance().additionalData.get("ta_account_id"));
        assertEquals("uid-1", AppsFlyerLib.getInstance().customerUserId);
    }

    @Test
    public void conversionDataAskedBeforeItArrivesIsSentWhenItDoes() {
        // A request made before AppsFlyer delivers conversion data sends nothing; once a second of
        // looper time passes, the data arrives and the waiting request is answered, and a later
        // request answers at once, giving two scripts.
        RGAndroidCocosHelper.rg_getAFConversionData();
        assertNull(conversionData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("{\"af_status\":\"Organic\"}", conversionData());
        RGAndroidCocosHelper.rg_getAFConversionData();
        assertEquals(2, scriptsStartingWith("js_getAFConversionData").size());
    }

    @Test
    public void conversionDeepLinkIsTakenOnlyWhenNoneIsSet() {
        // With no deep link set, the referrer's af_dp value is URL-decoded and taken, so %3A%2F%2F
        // becomes ://.
        referrer("utm_source=ads&af_dp=prisonbreak%3A%2F%2Fevent%2F3");
        assertEquals("prisonbreak://event/3", RGAndroidCocosHelper.GetDeepLinkData());
    }

    @Test
    public void conversionDeepLinkDoesNotReplaceASchemeLink() throws Exception {
        // A scheme link delivered by a new intent and a pause/resume cycle is kept over the later
        // referrer's af_dp.
        controller.newIntent(new Intent(launcherIntent()).setData(Uri.parse("prisonbreak://mail")));
        controller.pause().resume();
        referrer("af_dp=prisonbreak%3A%2F%2Fevent%2F3");
        assertEquals("prisonbreak://mail", RGAndroidCocosHelper.GetDeepLinkData());
    }

    @Test
    public void customTraceCarriesTheAttributesAndMetrics() {
        // The JSON splits into string attributes and numeric metrics, and the trace is both
        // started and stopped by the time the call returns.
        RGAndroidCocosHelper.CustomPerformaceTrace("scene_load", "{\"attribute\":{\"scene\":\"city\"},\"metrics\":{\"ms\":420}}");
        Trace trace = FirebasePerformance.getInstance().traces.get(0);
        assertEquals("scene_load", trace.name);
        assertEquals("city", trace.attributes.get("scene"));
        assertEquals(Long.valueOf(420), trace.metrics.get("ms"));
        assertTrue(trace.started && trace.stopped);
    }

    @Test
    public void adAndShareEventsReachTheStatistics() {
        // Each helper puts its argument under a named Firebase parameter; the loading-finish event
        // is also sent to the game as a BI script with JSON-escaped parameters.
        RGEventDotHelper.do_ModEvent_WatchAd("admob");
        RGEventDotHelper.do_MobEvent_ToSeeAd("AdLovin");
        RGEventDotHelper.do_MobEvent_SeeAdFinish(1, "AdLovin");
        RGEventDotHelper.do_MobEvent_loadingAdFinish("AdLovin");
        RGEventDotHelper.do_ModEvent_WechatShare();
        assertEquals("admob", lastFirebase("rgwatchad").getString("admobType"));
        assertEquals("AdLovin", lastFirebase("rgwatchad_needToSee").getString("AdPlatform"));
        assertEquals("1", lastFirebase("rgwatchad_watchFinish").getString("ret"));
        assertEquals("AdLovin", lastFirebase("rgwatchad_loadingFinish").getString("AdPlatform"));
        assertEquals("wechat", lastFirebase("rgwechatshare").getString("shareType"));
        assertEquals("window.AppNativeJSCallback.js_nativeCallBI(\"android\" ,\"SeeVideoLoadingFinish\",\"{\\\"AdPlatform\\\":\\\"AdLovin\\\"}\");",
                scriptsStartingWith("js_nativeCallBI").get(0));
        // Logout through RGSDKManager posts user_logout with no parameters.
        RGSDKManager.rg_userLogout();
        assertTrue(lastFirebase("user_logout").isEmpty());
    }

    @Test
    public void engineHttpRequestIsTraced() throws Exception {
        // A request through the engine's HTTP wrapper records a Performance trace named by its
        // last argument, with the method as an attribute and the response code and body size (5
        // bytes for hello) as metrics.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("hello"));
            HttpURLConnection connection = Cocos2dxHttpURLConnection.createHttpURLConnection(server.url("/cfg").toString());
            assertEquals("hello", new String(Cocos2dxHttpURLConnection.sendRequest(connection, "GET", "xhr_cfg")));
            connection.disconnect();
        }
        Trace trace = FirebasePerformance.getInstance().traces.get(0);
        assertEquals("xhr_cfg", trace.name);
        assertEquals("GET", trace.attributes.get("method"));
        assertEquals(Long.valueOf(200), trace.metrics.get("response_code"));
        assertEquals(Long.valueOf(5), trace.metrics.get("response_size"));
        assertTrue(trace.started && trace.stopped);
    }
}
