/*
 * Drives the login and account entry points of RGAndroidCocosHelper under Robolectric and checks
 * three outputs: the script last sent to the game, the WB_CACHE shared preferences and the
 * Firebase events recorded. Sign-in flows run in two steps: a call starts an activity for result,
 * nextScreen takes that started intent, and receiveResult feeds a made-up result back so the
 * helper's result handling runs. Guest, Google-bound and account-bound states all live in WB_CACHE
 * under the PlatformHelper keys. Several tests edit those keys between calls to steer which id
 * source the next call chooses.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.cocos.helper.RGAndroidCocosHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatro.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountsTest extends AppTestBase {
    /**
     * Matches the whole login-result script and captures platform, result, an encoded value and
     * the error text; the space before the second comma must match the script exactly, or
     * loginResult fails its assertion.
     */
    private static final Pattern RESULT = Pattern.compile(
            "window\\.AppNativeJSCallback\\.js_pfLoginResultCallback\\(\"(\\w+)\" ,\"(\\w+)\",\"(.*)\",\"(.*)\"\\);");

    /**
     * All login state the tests read or preset sits in this private preferences file, edited
     * directly with commit so it is written before the next helper call.
     */
    private SharedPreferences cache() {
        return activity.getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
    }

    /**
     * Each call consumes one started screen, so a test calls it once for every launch it expects.
     */
    private ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The platform, result, decoded value and error of the last login result sent to the game. */
    private static String[] loginResult() {
        // matches() needs the whole script to fit the pattern; any other last script fails the
        // assertion, which prints that script as its message.
        Matcher m = RESULT.matcher(lastScript());
        assertTrue(lastScript(), m.matches());
        // Only the value group is URL-decoded; the error group is returned exactly as sent.
        return new String[]{m.group(1), m.group(2), Uri.decode(m.group(3)), m.group(4)};
    }

    /**
     * Builds the result data a Google sign-in screen returns; passing null for idToken stores the
     * extra with a null value, which the retry test relies on.
     */
    private static Intent googleAccount(String id, String idToken) {
        return new Intent().putExtra("id", id).putExtra("idToken", idToken)
                .putExtra("displayName", "Ann").putExtra("email", "ann@example.com");
    }

    /**
     * Counts every occurrence of a name, because one action can log the same event more than once.
     */
    private int events(String name) {
        int n = 0;
        for (String event : FirebaseAnalytics.getInstance(activity).eventNames) {
            n += event.equals(name) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void guestLoginTakesTheCachedIdThenTheAdvertisingIdThenTheAndroidId() throws Exception {
        // ANDROID_ID is the only id source at this point, so the first guest login falls back to
        // it and tags it AndroidId.
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "android-1");
        RGAndroidCocosHelper.LoginGuest();
        assertEquals("window.AppNativeJSCallback.js_pfLoginGuestCallback(\"success\",'"
                + "{\\\"deviceId\\\":\\\"android-1\\\",\\\"idt\\\":\\\"AndroidId\\\"}');", lastScript());
        // A guest login stores guest mode as "1" and logs exactly one user_login.
        assertEquals("1", cache().getString(PlatformHelper.GUEST_MODE_KEY, ""));
        assertTrue(RGAndroidCocosHelper.IsGuestUser());
        assertEquals(1, events("user_login"));

        // With the cached id cleared and an advertising id now set, the second login picks the
        // advertising id and tags it GAID.
        cache().edit().putString(PlatformHelper.UUID_KEY, "").commit();
        StatisticsHelper.GoogleAID = "gaid-1";
        RGAndroidCocosHelper.LoginGuest();
        assertTrue(lastScript(), lastScript().contains("gaid-1") && lastScript().contains("GAID"));

        // Clearing only the type while the advertising id is still cached as the id makes the
        // third login report it as CacheId, so a cached id is taken first.
        cache().edit().putString(PlatformHelper.UUID_TYPE_KEY, "").commit();
        RGAndroidCocosHelper.LoginGuest();
        assertTrue(lastScript(), lastScript().contains("gaid-1") && lastScript().contains("CacheId"));
    }

    @Test
    public void pfCodeKeepsTheIdOfABoundAccount() throws Exception {
        // With no bound account, GetPFCode sends the advertising id tagged GAID and stores it
        // under DEVICE_ID_CACHE.
        StatisticsHelper.GoogleAID = "gaid-2";
        RGAndroidCocosHelper.GetPFCode("googleplay");
        assertEquals("window.AppNativeJSCallback.js_pfLoginCallback(\"googleplay\" ,\"success\",'"
                + "{\\\"deviceId\\\":\\\"gaid-2\\\",\\\"idt\\\":\\\"GAID\\\"}',\"\");", lastScript());
        assertEquals("gaid-2", cache().getString(PlatformHelper.DEVICE_ID_CACHE, ""));

        // Presets a Google-bound account with guest mode off; the next code request must reuse
        // that id and type and leave both cache keys untouched.
        cache().edit().putString(PlatformHelper.UUID_KEY, "g-77").putString(PlatformHelper.UUID_TYPE_KEY, "BindGoogle")
                .putString(PlatformHelper.GUEST_MODE_KEY, "0").commit();
        RGAndroidCocosHelper.GetPFCode("googleplay");
        assertTrue(lastScript(), lastScript().contains("g-77") && lastScript().contains("BindGoogle"));
        assertEquals("BindGoogle", cache().getString(PlatformHelper.UUID_TYPE_KEY, ""));
        assertEquals("0", cache().getString(PlatformHelper.GUEST_MODE_KEY, ""));
    }

    @Test
    public void googlePlayLoginUsesTheSignInScreen() throws Exception {
        // A googleplay login starts the sign-in screen with RC_SIGN_IN and an empty scopes array.
        RGAndroidCocosHelper.PFLogin("googleplay");
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(PlatformHelper.RC_SIGN_IN, screen.requestCode);
        assertEquals(0, screen.intent.getStringArrayExtra("scopes").length);

        // An OK result with an id and an id token gives a success callback whose decoded value is
        // JSON with pfuid and pftoken, binds the Google id in the cache and turns guest mode off.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, googleAccount("g-1", "id-token-1"));
        String[] result = loginResult();
        assertEquals("googleplay", result[0]);
        assertEquals("success", result[1]);
        JSONObject account = new JSONObject(result[2]);
        assertEquals("g-1", account.getString("pfuid"));
        assertEquals("id-token-1", account.getString("pftoken"));
        assertEquals("BindGoogle", cache().getString(PlatformHelper.UUID_TYPE_KEY, ""));
        assertEquals("g-1", cache().getString(PlatformHelper.UUID_KEY, ""));
        assertEquals("0", cache().getString(PlatformHelper.GUEST_MODE_KEY, ""));
    }

    @Test
    public void googlePlayLoginRetriesWithoutIdTokenAndAfterAFailure() {
        RGAndroidCocosHelper.PFLogin("googleplay");
        ShadowActivity.IntentForResult screen = nextScreen();
        // An account without an id token does not complete the login: another sign-in screen is
        // started and no result reaches the game.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, googleAccount("g-1", null));
        assertEquals(PlatformHelper.RC_SIGN_IN, nextScreen().requestCode);
        assertTrue(scriptsStartingWith("js_pfLoginResultCallback").isEmpty());

        // A cancelled result is retried the same way, again with no result sent to the game.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PlatformHelper.RC_SIGN_IN, nextScreen().requestCode);
        assertTrue(scriptsStartingWith("js_pfLoginResultCallback").isEmpty());
    }

    @Test
    public void bindGoogleSendsTheMailOrTheFailureStatus() throws Exception {
        // A guest id is cached first; binding must keep it as UUID_KEY while setting the type to
        // BindGoogle.
        cache().edit().putString(PlatformHelper.UUID_KEY, "guest-1").commit();
        RGAndroidCocosHelper.LoginSNSPF("googleplay");
        ShadowActivity.IntentForResult screen = nextScreen();
        // Binding uses RC_SIGN_IN_SNS, a request code distinct from the plain Google login.
        assertEquals(PlatformHelper.RC_SIGN_IN_SNS, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, googleAccount("g-2", "tok"));
        assertEquals("ann@example.com", new JSONObject(loginResult()[2]).getString("gmail"));
        assertEquals("BindGoogle", cache().getString(PlatformHelper.UUID_TYPE_KEY, ""));
        assertEquals("guest-1", cache().getString(PlatformHelper.UUID_KEY, ""));

        RGAndroidCocosHelper.LoginSNSPF("googleplay");
        // A cancelled bind carrying a status extra reports failed with an error built from it:
        // status 12501 becomes "bind failed 12501".
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_CANCELED, new Intent().putExtra("status", 12501));
        assertEquals("bind failed 12501", loginResult()[3]);
        assertEquals("failed", loginResult()[1]);
    }

    @Test
    public void bindFacebookSendsTheTokenAndCachesTheHeadInfo() throws Exception {
        // A Facebook bind with a token and user id sends one js_syncFacebookHeadInfo script, makes
        // GetFBGameHeadInfo return them as openid and accesstoken, and passes the raw token as the
        // result value.
        RGAndroidCocosHelper.LoginSNSPF("facebook");
        ShadowActivity.IntentForResult screen = nextScreen();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-9"));
        assertEquals(1, scriptsStartingWith("js_syncFacebookHeadInfo").size());
        JSONObject head = new JSONObject(RGAndroidCocosHelper.GetFBGameHeadInfo());
        assertEquals("fb-9", head.getString("openid"));
        assertEquals("fb-token", head.getString("accesstoken"));
        String[] result = loginResult();
        assertEquals("facebook", result[0]);
        assertEquals("fb-token", result[2]);
        // Account binds record the type BindAccount, unlike Google binds, and log one user_login.
        assertEquals("BindAccount", cache().getString(PlatformHelper.UUID_TYPE_KEY, ""));
        assertEquals(1, events("user_login"));

        RGAndroidCocosHelper.LoginSNSPF("facebook");
        // A cancel with no data and an OK result carrying an error extra produce two different
        // error texts.
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_CANCELED, null);
        assertEquals("bind canceled by user", loginResult()[3]);
        RGAndroidCocosHelper.LoginSNSPF("facebook");
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_OK, new Intent().putExtra("error", "net down"));
        assertEquals("bind failed net down", loginResult()[3]);
    }

    @Test
    public void bindTwitterSendsTheSessionUserOrAFailure() throws Exception {
        // The Twitter result's token, secret, user id and user name come back as JSON under the
        // keys id, token, secret and name.
        RGAndroidCocosHelper.LoginSNSPF("twitter");
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_OK, new Intent()
                .putExtra("token", "tw-token").putExtra("secret", "tw-secret")
                .putExtra("user_id", "tw-5").putExtra("user_name", "ann_tw"));
        String[] result = loginResult();
        assertEquals("twitter", result[0]);
        JSONObject user = new JSONObject(result[2]);
        assertEquals("tw-5", user.getString("id"));
        assertEquals("tw-token", user.getString("token"));
        assertEquals("tw-secret", user.getString("secret"));
        assertEquals("ann_tw", user.getString("name"));
        assertEquals("BindAccount", cache().getString(PlatformHelper.UUID_TYPE_KEY, ""));

        // With no active Twitter session and a result lacking user id and name, the bind reports
        // the error text "bind failure".
        com.twitter.sdk.android.core.TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        RGAndroidCocosHelper.LoginSNSPF("twitter");
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_OK, new Intent()
                .putExtra("token", "tw-token").putExtra("secret", "tw-secret"));
        assertEquals("bind failure", loginResult()[3]);
    }

    @Test
    public void accountQueries() throws Exception {
        // googleplay and twitter are accepted platforms; appwx is not.
        assertTrue(RGAndroidCocosHelper.CanPFLogin("googleplay"));
        assertTrue(RGAndroidCocosHelper.CanPFLogin("twitter"));
        assertFalse(RGAndroidCocosHelper.CanPFLogin("appwx"));
        // needGuestLogin is true before the games package is installed and stays true afterwards,
        // so its first answer is kept.
        assertTrue(RGAndroidCocosHelper.needGuestLogin());
        PackageInfo games = new PackageInfo();
        games.packageName = "com.google.android.play.games";
        shadowOf(activity.getPackageManager()).installPackage(games);
        assertTrue("kept once checked", RGAndroidCocosHelper.needGuestLogin());
        assertFalse(RGAndroidCocosHelper.IsGuestUser());

        // With nothing bound, both the cached and the real device id come from ANDROID_ID.
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "android-3");
        assertEquals("android-3", RGAndroidCocosHelper.GetDeviceIdCache());
        assertEquals("android-3", RGAndroidCocosHelper.GetRealDeviceID());
        StatisticsHelper.GoogleAID = "gaid-3";
        // Once an account id is bound, GetDeviceIdCache returns that id, while GetRealDeviceID
        // prefers the advertising id over ANDROID_ID.
        cache().edit().putString(PlatformHelper.UUID_KEY, "bound-1").putString(PlatformHelper.UUID_TYPE_KEY, "BindGoogle").commit();
        assertEquals("bound-1", RGAndroidCocosHelper.GetDeviceIdCache());
        assertEquals("gaid-3", RGAndroidCocosHelper.GetRealDeviceID());
        // ResetDeviceIDCache replaces the bound id and type with the advertising id, tagged GAID.
        RGAndroidCocosHelper.ResetDeviceIDCache();
        assertEquals("gaid-3", cache().getString(PlatformHelper.UUID_KEY, ""));
        assertEquals("GAID", cache().getString(PlatformHelper.UUID_TYPE_KEY, ""));
    }

    @Test
    public void logoutPostsTheEvent() {
        // A logout logs exactly one user_logout event.
        RGAndroidCocosHelper.UserLogout();
        assertEquals(1, events("user_logout"));
    }
}
