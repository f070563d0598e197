/*
 * Gives each test a freshly launched MainActivity. launchApp resets the listed static fields, lets
 * a subclass preset state through beforeLaunch, builds the activity from a launcher intent, runs
 * it through setup and then drains the main looper. The script helpers read
 * Cocos2dxJavascriptJavaBridge.scripts, the static list of scripts handed to the game side, and
 * each one idles the main looper first so that posted work has already run. setStatic and
 * getStatic reach private static fields by reflection, for tests that need to preset or inspect
 * such state.
 */
package com.velvatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.velvatro.activity.MainActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Launches MainActivity as Android's launcher does. Robolectric keeps one class loader for the whole
 * run, so the app's and the stand-ins' static state is reset first. The activity is never destroyed:
 * that ends the process by design.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept so that subclasses can drive the same activity through pause, resume, newIntent or
     * configurationChange after the launch.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Static fields that hold a singleton or a recorded state; each is set back to null or emptied. */
    private static final String[][] RESET = {
            {"com.cocos.helper.RGAndroidCocosHelper", "_country"},
            {"com.velvatro.helper.PlatformHelper", "_instance"},
            {"com.velvatro.helper.PayHelper", "_instance", "GPPay"},
            {"com.velvatro.billing.GoogleBillingUtil", "_instance"},
            {"com.velvatro.helper.StatisticsHelper", "_instance", "mFirebaseAnalytics", "mUserId", "gameUid"},
            {"com.velvatro.helper.PushHelper", "_instance", "manager"},
            {"com.velvatro.helper.AdHelper", "_instance"},
            {"com.velvatro.helper.AdMobLovinHelper", "_instance"},
            {"com.velvatro.helper.AdLovinHelper", "_instance"},
            {"com.velvatro.helper.PingHelper", "_instance"},
            {"com.velvatro.sdkManager.RGSDKManager", "_instance"},
            {"com.util.RGCommonUtil", "_instance"},
            {"com.util.permission.PermissionSupervisor", "instance"},
            {"com.velvatro.push.LocalNotificationManager", "selectedNotificationCode", "selectedNotificationData"},
            {"com.google.firebase.analytics.FirebaseAnalytics", "sInstance"},
            {"com.google.firebase.crashlytics.FirebaseCrashlytics", "sInstance"},
            {"com.google.firebase.perf.FirebasePerformance", "sInstance"},
            {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "sInstance"},
            {"com.google.firebase.messaging.FirebaseMessaging", "sInstance"},
            {"com.google.android.gms.ads.identifier.AdvertisingIdClient", "advertisingId"},
            {"com.google.android.ump.UserMessagingPlatform", "sInformation"},
            {"com.appsflyer.AppsFlyerLib", "sInstance"},
            {"com.appsflyer.adrevenue.AppsFlyerAdRevenue", "reports"},
            {"com.applovin.sdk.AppLovinSdk", "sInstance"},
            {"com.applovin.sdk.AppLovinPrivacySettings", "isAgeRestrictedUser", "hasUserConsent"},
            {"com.facebook.AccessToken", "sCurrent"},
            {"com.facebook.Profile", "sCurrent"},
            {"com.facebook.ProfileTracker", "tracking"},
            {"com.facebook.GraphRequest", "executed"},
            {"com.facebook.appevents.AppEventsLogger", "purchases"},
            {"com.twitter.sdk.android.core.TwitterCore", "sInstance"},
            {"com.android.billingclient.api.BillingClient", "catalogue", "purchases"},
            {"org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge", "scripts"},
            {"androidx.core.content.FileProvider", "sCache"},
            {"org.cocos2dx.lib.ShadowCocos2dxWebsocket", "callbacks", "buffers"},
    };

    /**
     * JUnit runs this before each test. The order matters: statics are reset before beforeLaunch,
     * so a subclass's presets are not wiped, and beforeLaunch runs before the build, so the launch
     * reads those presets.
     */
    @Before
    public void launchApp() throws Exception {
        resetStatics();
        beforeLaunch();
        controller = Robolectric.buildActivity(MainActivity.class, launcherIntent());
        // setup() drives create, start, postCreate, resume and visible in turn, and get() returns
        // the live instance.
        activity = controller.setup().get();
        // Runs the tasks the launch posted to the main looper, so tests see their effects at once.
        idle();
    }

    /** Runs before the launch, for state the launch reads. */
    protected void beforeLaunch() throws Exception {
    }

    /**
     * A MAIN/LAUNCHER intent with an explicit component in the app's package. Tests copy it with
     * new Intent(...) before adding extras, so the shared shape stays unchanged.
     */
    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dalrafen.prisonbreak", MainActivity.class.getName());
    }

    protected static void idle() {
        // Runs, on the calling thread, every task that is due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts the game side received, after the posted ones ran. */
    protected static List<String> scripts() {
        idle();
        // Returns a copy, so later scripts or the next reset do not change a list a test is still
        // checking.
        return new ArrayList<>(Cocos2dxJavascriptJavaBridge.scripts);
    }

    /** Waits until the game side has received a script that starts with the call; the work runs on other threads. */
    protected static List<String> awaitScripts(String call) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 seconds, and stops early once a match
        // appears. Each check goes through scripts(), which also idles the main looper, so work
        // that other threads post back to it gets to run. On timeout the list may be empty, and
        // the caller's assertion fails.
        for (int i = 0; i < 500 && scriptsStartingWith(call).isEmpty(); i++) {
            Thread.sleep(10);
        }
        return scriptsStartingWith(call);
    }

    protected static String lastScript() {
        List<String> scripts = scripts();
        // null when no script has been sent yet.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    protected static List<String> scriptsStartingWith(String call) {
        List<String> found = new ArrayList<>();
        for (String script : scripts()) {
            // This is a prefix match, so a short call name also matches longer ones. For example,
            // "js_rgOnHide" matches "window.AppNativeJSCallback.js_rgOnHideCallback();".
            if (script.startsWith("window.AppNativeJSCallback." + call)) {
                found.add(script);
            }
        }
        return found;
    }

    /** Undoes the escaping RGCocosCallbackHelper gives a script argument. */
    protected static String unescapeJs(String value) {
        // The regex drops each backslash and keeps the character after it. For example, a\"b\\c
        // becomes a"b\c.
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static void resetStatics() throws Exception {
        for (String[] entry : RESET) {
            // A missing class or field throws here and fails the launch, so every RESET entry must
            // name a class and field that are on the test classpath.
            Class<?> type = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = type.getDeclaredField(entry[i]);
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections and maps are cleared in place, not replaced. A final field, and any
                // code already holding the reference, therefore sees the same object, now empty.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    // Setting null on a primitive field throws IllegalArgumentException, so RESET
                    // may only list reference-type fields. Primitives and strings that need a
                    // non-null start value are set below instead.
                    field.set(null, null);
                }
            }
        }
        // Puts flags back to their start values. For example, isFirstCallReadyLogin returns to
        // true, so each test's first ready-to-login call is treated as the first.
        setStatic("com.cocos.helper.RGAndroidCocosHelper", "hasCalledEnterGame", false);
        setStatic("com.cocos.helper.RGAndroidCocosHelper", "isFirstCallReadyLogin", true);
        setStatic("com.cocos.helper.RGAndroidCocosHelper", "DeepLink", "");
        setStatic("com.MelraTix.MelraTixHelper", "onShowActive", false);
        setStatic("com.MelraTix.MelraTixHelper", "onHideActive", false);
        setStatic("com.velvatro.helper.StatisticsHelper", "GoogleAID", "");
        setStatic("com.velvatro.helper.PushHelper", "notifyCount", 0);
        setStatic("com.velvatro.push.LocalNotificationManager", "wasNotificationSelected", false);
        setStatic("com.velvatro.helper.PingHelper", "serverListHost", "");
        setStatic("com.velvatro.helper.PingHelper", "backUpLine", "");
        setStatic("com.android.billingclient.api.BillingClient", "serviceAvailable", true);
        setStatic("com.android.billingclient.api.BillingClient", "nextPurchaseState", 0);
        setStatic("com.google.android.play.core.review.ReviewManager", "launchedFlows", 0);
        // Assigned directly, with geography OTHER and consent dialog state DOES_NOT_APPLY, so each
        // launch reads a fresh configuration.
        AppLovinSdk.configuration = new AppLovinSdkConfiguration(
                AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER,
                AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
    }

    /**
     * The value arrives boxed, and reflection unboxes it for a primitive field, so its type must
     * match. For example, an int field needs Integer 0, not Long 0L.
     */
    protected static void setStatic(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Primitive fields come back boxed, so callers cast to the wrapper type.
     */
    protected static Object getStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}
