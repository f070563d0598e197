/*
 * Drives the launched activity through pause, resume, new intents, a configuration change and a
 * memory trim, and calls the static entry points that game code reaches (RGAndroidCocosHelper,
 * MelraTixHelper, RGSDKManager). Effects are read back from recorded fields on SDK objects, from
 * ShadowLog entries and from scripts sent to the game side. Several tests build a second
 * MainActivity in the same process to show that one-time steps do not repeat, and that state from
 * two sources is merged.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.MelraTix.MelraTixHelper;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.cocos.helper.RGAndroidCocosHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velvatro.activity.MainActivity;
import com.velvatro.fcm.MyFirebaseMessagingService;
import com.velvatro.sdkManager.RGSDKManager;

import org.cocos2dx.javascript.JSUncatchException;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxHttpURLConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class LifecycleTest extends AppTestBase {
    /**
     * Counts exact matches. For example, ["a","b","a"] with "a" gives 2.
     */
    private static int count(Iterable<String> items, String item) {
        int n = 0;
        for (String s : items) {
            n += s.equals(item) ? 1 : 0;
        }
        return n;
    }

    /**
     * Counts log entries under the tag whose message equals the text exactly, so a longer message
     * with the same prefix is not counted.
     */
    private static int logCount(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    private static FirebaseAnalytics analytics() {
        // getInstance returns the instance the app used, so its recorded eventNames hold every
        // event from the launch onward.
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchSetsKeysForwardsLifecycleAndRunsSetupOnce() {
        // The crash key "code" holds the decimal string of Cocos2dxHelper.hashCode.
        assertEquals(String.valueOf(Cocos2dxHelper.hashCode), FirebaseCrashlytics.getInstance().customKeys.get("code"));
        assertNotNull(Cocos2dxHttpURLConnection.apmFactory);
        assertEquals("placeholder-appsflyer-key", AppsFlyerLib.getInstance().devKey);
        assertTrue(AppsFlyerLib.getInstance().started);
        // The launch logs one app_open. Pause adds app_close and resume adds a second app_open,
        // while the fetch count stays 1, showing that resume does not repeat the setup chain.
        assertEquals(1, count(analytics().eventNames, "app_open"));
        controller.pause();
        assertEquals(1, count(analytics().eventNames, "app_close"));
        controller.resume();
        assertEquals(2, count(analytics().eventNames, "app_open"));
        assertEquals(1, FirebaseRemoteConfig.getInstance().fetchCount);
        // The event name is passed as the message, so a failure shows which event ended in
        // _prediction.
        for (String event : analytics().eventNames) {
            assertFalse(event, event.endsWith("_prediction"));
        }
    }

    @Test
    public void remoteConfigIsFetchedAtMostOncePerDay() {
        Application app = RuntimeEnvironment.getApplication();
        // The default of -1 means "never fetched"; the launch must have stored a positive time.
        long lastFetch = app.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE).getLong("lastFetchTime", -1);
        assertTrue(lastFetch > 0);
        // A second launch on the same day reuses the stored time, so the count stays 1.
        Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        assertEquals(1, FirebaseRemoteConfig.getInstance().fetchCount);
        // Moving lastFetchTime back exactly 24 h (86,400,000 ms) makes the next launch fetch,
        // raising the count to 2, so a full day counts as due. commit() writes synchronously, so
        // the next launch reads the new value.
        app.getSharedPreferences("remote_config_preferences", Context.MODE_PRIVATE).edit()
                .putLong("lastFetchTime", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
        Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        assertEquals(2, FirebaseRemoteConfig.getInstance().fetchCount);
    }

    @Test
    public void pushDataOfANewIntentOrTheSavedStateIsRecordedOnce() {
        // One value arrives through a new intent ("12") and one through a second activity restored
        // from a Bundle ("15"). They are joined in that order as "12,15", and the second read
        // returns "", showing that reading clears the stored data.
        controller.newIntent(new Intent(launcherIntent()).putExtra("PushClickData", "12"));
        Bundle saved = new Bundle();
        saved.putString("PushClickData", "15");
        Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup(saved);
        assertEquals("12,15", RGAndroidCocosHelper.GetPushClickData());
        assertEquals("", RGAndroidCocosHelper.GetPushClickData());
    }

    @Test
    public void schemeDeepLinkWinsOverAppLinksWhileResumedAndIsClearedOnPause() {
        assertEquals("", RGAndroidCocosHelper.GetDeepLinkData());
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://example.com/applink");
        // Carries both a custom-scheme URI and App Links data, to show which one wins.
        Intent withBoth = new Intent(Intent.ACTION_VIEW, Uri.parse("com.dalrafen.prisonbreak://open?x=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("al_applink_data", appLink);
        // Confirms the manifest routes this browsable VIEW intent to MainActivity.
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(withBoth, 0).activityInfo.name);
        controller.newIntent(withBoth);
        // The deep link is taken on resume and cleared on pause. After the next intent, only the
        // App Links target_url is left for the following resume to report.
        controller.pause().resume();
        assertEquals("com.dalrafen.prisonbreak://open?x=1", RGAndroidCocosHelper.GetDeepLinkData());
        controller.pause();
        assertEquals("", RGAndroidCocosHelper.GetDeepLinkData());

        controller.newIntent(new Intent(launcherIntent()).putExtra("al_applink_data", appLink));
        controller.resume();
        assertEquals("https://example.com/applink", RGAndroidCocosHelper.GetDeepLinkData());
    }

    @Test
    public void configurationChangeKeepsTheActivity() throws Exception {
        // Copies the current configuration, then changes font scale, night mode, width and
        // keyboard.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.fontScale = 1.3f;
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        config.screenWidthDp += 100;
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        // A restart would destroy the activity, which ends the process (and the test run).
        int handled = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).configChanges;
        assertEquals(0, activity.getResources().getConfiguration().diff(config) & ~handled);
        controller.configurationChange(config);
        // The same instance is still there, and the new font scale has been applied to it.
        assertSame(activity, controller.get());
        assertFalse(activity.isDestroyed());
        assertEquals(1.3f, activity.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void enterGameRunsOncePerProcess() {
        // Two calls, but only one "init: en" log. hasCalledEnterGame is reset in AppTestBase, so
        // each test starts not entered.
        RGAndroidCocosHelper.callOnEnterGame();
        RGAndroidCocosHelper.callOnEnterGame();
        idle();
        assertEquals(1, logCount("AIHelpManager", "init: en"));
    }

    @Test
    public void onlyTheFirstReadyToLoginStartsTheAdService() {
        // The first call selects the "max" mediation provider and logs one
        // rgwatchad_loadingFinish. The second adds no event and instead logs "rg_onReadyToLogin
        // fail" under AdHelper once.
        RGAndroidCocosHelper.callOnReadyToLogin();
        idle();
        assertEquals("max", AppLovinSdk.getInstance(activity).mediationProvider);
        assertEquals(1, count(analytics().eventNames, "rgwatchad_loadingFinish"));
        RGAndroidCocosHelper.callOnReadyToLogin();
        idle();
        assertEquals(1, count(analytics().eventNames, "rgwatchad_loadingFinish"));
        assertEquals(1, logCount("AdHelper", "rg_onReadyToLogin fail"));
    }

    @Test
    public void showAndHideAreSentOnlyAfterActivation() {
        // Before activation, a pause and resume send no js_rgOn script.
        controller.pause().resume();
        assertTrue(scriptsStartingWith("js_rgOn").isEmpty());
        // After activation, one pause sends the hide callback and one resume sends the show
        // callback, once each.
        RGAndroidCocosHelper.ActiveOnShow();
        RGAndroidCocosHelper.ActiveOnHide();
        controller.pause();
        controller.resume();
        assertEquals(Collections.singletonList("window.AppNativeJSCallback.js_rgOnHideCallback();"),
                scriptsStartingWith("js_rgOnHide"));
        assertEquals(Collections.singletonList("window.AppNativeJSCallback.js_rgOnShowCallback();"),
                scriptsStartingWith("js_rgOnShow"));
    }

    /**
     * Runs under ShadowMemoryActivityManager; the expected total_pss of 3300 and native_private of
     * 70 are the figures this test requires with that shadow.
     */
    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void trimMemorySetsTheMemoryKeys() {
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, crashlytics.customKeys.get("memory_level"));
        assertEquals(3300, crashlytics.customKeys.get("total_pss"));
        assertEquals(70, crashlytics.customKeys.get("native_private"));
    }

    @Test
    public void scriptErrorIsRecordedAsANonFatal() {
        // The arguments are file, line and message. The recorded exception has a single frame,
        // whose class name is the file and whose method name is the message.
        RGSDKManager.rg_postErrorInfo("src/game.js", "42", "undefined is not a function");
        Throwable recorded = FirebaseCrashlytics.getInstance().recordedExceptions.get(0);
        assertTrue(recorded instanceof JSUncatchException);
        assertEquals(1, recorded.getStackTrace().length);
        assertEquals("src/game.js", recorded.getStackTrace()[0].getClassName());
        assertEquals("undefined is not a function", recorded.getStackTrace()[0].getMethodName());
    }

    @Test
    public void melraTixHelperOpensWebHidesFixButtonAndRemovesLaunchImage() {
        // Starts an ACTION_VIEW activity whose data is the given URL.
        MelraTixHelper.gotoWeb("https://example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());

        MelraTixHelper.fixClient();
        assertEquals(1, logCount("AppActivity", "hideFixButton"));

        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        // The image is removed through a posted task, hence idle(); afterwards the frame has one
        // child fewer and holds no ImageView.
        int children = frame.getChildCount();
        MelraTixHelper.removeImgView();
        idle();
        assertEquals(children - 1, frame.getChildCount());
        for (int i = 0; i < frame.getChildCount(); i++) {
            assertFalse(frame.getChildAt(i) instanceof ImageView);
        }
    }

    @Test
    public void installReferrerBroadcastFeedsTheConversionData() {
        // Sent to the app's own package; the af_dp value inside the referrer is itself
        // URL-encoded.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("com.dalrafen.prisonbreak")
                .putExtra("referrer", "utm_source=ads&utm_campaign=spring&af_dp=prisonbreak%3A%2F%2Fevent"));
        idle();
        RGAndroidCocosHelper.rg_getAFConversionData();
        String script = lastScript();
        assertTrue(script, script.startsWith("window.AppNativeJSCallback.js_getAFConversionData(\"android\" ,\""));
        // Takes the second quoted argument, from after the first `,"` to the last `"`. It turns
        // '+' into space by hand, because Uri.decode leaves '+' as is, then URL-decodes the result
        // into JSON.
        String json = Uri.decode(script.substring(script.indexOf(",\"") + 2, script.lastIndexOf('"')).replace('+', ' '));
        assertTrue(json, json.contains("\"utm_campaign\":\"spring\"") && json.contains("Non-organic"));
    }

    @Test
    public void newFcmTokenReachesTheMessagingService() {
        // The launch started a MESSAGING_EVENT service intent carrying a "token" extra. Running
        // that intent through create and startCommand must log "Refreshed token: " plus that token
        // exactly once.
        Intent tokenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.google.firebase.MESSAGING_EVENT", tokenIntent.getAction());
        Robolectric.buildService(MyFirebaseMessagingService.class, tokenIntent).create().startCommand(0, 1);
        String token = tokenIntent.getStringExtra("token");
        assertEquals(1, logCount("MyFirebaseMsgService", "Refreshed token: " + token));
    }
}
