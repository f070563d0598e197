/*
 * Drives the social features of RGAndroidCocosHelper: Facebook link sharing through an Open Graph
 * page, the fb20 photo upload that needs a login first, game requests, the fan page, invite and
 * mail intents, the store page and the in-app review. Each check reads what the helper started
 * through Robolectric's shadows. Activities started for a result carry the Facebook request codes,
 * and their results are fed back with receiveResult. withPlayStore is read by beforeLaunch, so the
 * review test sets it and relaunches to have the Play Store package installed.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cocos.helper.RGAndroidCocosHelper;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatro.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Native graphics mode makes Bitmap.compress write real JPEG bytes for the image that the fb20
 * test uploads.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SharingTest extends AppTestBase {
    /**
     * sharetype=fb7 is the value that shows up as id=fb7 in the expected Open Graph link.
     */
    private static final String URL = "https://game.example/share?sharetype=fb7&u=1";
    private boolean withPlayStore = false;

    @Override
    protected void beforeLaunch() {
        if (withPlayStore) {
            install("com.android.vending");
        }
    }

    /**
     * Registers a package with the shadow package manager, so checks for that installed app
     * succeed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Pops the next activity started for a result, checks by its request code that it is the
     * Facebook share dialog, and returns the link it was given. It throws if nothing was started.
     */
    private String sharedLink() {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallbackManagerImpl.SHARE_REQUEST_CODE, screen.requestCode);
        return screen.intent.getStringExtra("link");
    }

    /**
     * Expected shared link: the game URL, URI-encoded, wrapped in the Open Graph page for the
     * given locale.
     */
    private static String openGraph(String locale) {
        return "https://p1.share.example/fb_opengraph/zgirls5/opengraph.php?id=fb7&my_locale=" + locale
                + "&url=" + Uri.encode(URL);
    }

    @Test
    public void shareShowsTheOpenGraphLinkAndPostsTheShareEvent() {
        RGAndroidCocosHelper.Share(URL, "Come play", "");
        assertEquals(openGraph("en_US"), sharedLink());
        RGAndroidCocosHelper.PFShare("appfb", URL, "Come play", "");
        assertEquals(openGraph("en_US"), sharedLink());
        // Share and PFShare("appfb") each log the same share event once.
        assertEquals(2, java.util.Collections.frequency(FirebaseAnalytics.getInstance(activity).eventNames, "rgwechatshare"));
    }

    @Test
    public void shareLinkLocaleFollowsTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        try {
            // Each row holds language, country and the locale expected in the link. Dutch has no
            // match and falls back to en_US.
            String[][] cases = {{"de", "DE", "de_DE"}, {"zh", "CN", "zh_CN"}, {"zh", "TW", "zh_TW"}, {"nl", "NL", "en_US"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                RGAndroidCocosHelper.Share(URL, "t", "");
                // The message names the device locale, so a failing row is easy to spot.
                assertEquals(c[0] + "-" + c[1], openGraph(c[2]), sharedLink());
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void fb20UploadsTheImageAfterLoginAndOpensThePost() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String fb20 = "https://game.example/share?sharetype=fb20";
        // fb20 with an image path first asks for a Facebook login, and the upload waits for the
        // login result.
        RGAndroidCocosHelper.Share(fb20, "t", image.getPath());
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallbackManagerImpl.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-1"));
        // Lets the posted upload and its callback run before the checks.
        idle();
        assertEquals("/me/photos", GraphRequest.executed.get(0).graphPath);
        assertEquals("Prison Break", GraphRequest.executed.get(0).caption);
        Intent post = app().getNextStartedActivity();
        // After the upload, a link to the posted media asset with a numeric id is opened.
        assertTrue(post.getDataString(), post.getDataString().matches("http://fb\\.gg/me/media_asset/\\d+"));

        // Cleared so the null check below only sees what the second share starts.
        app().clearNextStartedActivities();
        // With a missing image file, no further graph request is made and nothing is opened, even
        // though the same fb20 URL is shared.
        RGAndroidCocosHelper.Share(fb20, "t", new File(activity.getCacheDir(), "missing.jpg").getPath());
        idle();
        assertEquals(1, GraphRequest.executed.size());
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void gameRequestResultIsSentToTheGame() {
        // Three requests are answered through the same dialog intent: with a request id, with a
        // cancel, and with a result carrying an error. They map in that order to the id, 'cancel'
        // and 'fail'.
        RGAndroidCocosHelper.doFBAppRequest();
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Prison Break", dialog.intent.getStringExtra("message"));
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra("request_id", "req-3"));
        RGAndroidCocosHelper.doFBAppRequest();
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
        RGAndroidCocosHelper.doFBAppRequest();
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra("error", "x"));
        assertEquals(java.util.Arrays.asList(
                "window.AppNativeJSCallback.js_appRequestCallBack('req-3');",
                "window.AppNativeJSCallback.js_appRequestCallBack('cancel');",
                "window.AppNativeJSCallback.js_appRequestCallBack('fail');"), scriptsStartingWith("js_appRequestCallBack"));
    }

    @Test
    public void socialPagesInviteAndMail() {
        RGAndroidCocosHelper.InviteFriends("");
        // Inviting opens the friend finder page as a plain view intent.
        assertEquals("https://fb.gg/me/friendfinder/000000000000000", app().getNextStartedActivity().getDataString());

        // Without the Facebook app, OpenSocialPage returns false and starts nothing, while the
        // language variant still opens the web page. Once com.facebook.katana is installed, the
        // plain call succeeds too, with the same link.
        assertFalse(RGAndroidCocosHelper.OpenSocialPage("facebook"));
        assertNull(app().getNextStartedActivity());
        assertTrue(RGAndroidCocosHelper.OpenSocialPageWithLag("facebook", "en"));
        assertEquals("https://www.facebook.com/examplegamepage", app().getNextStartedActivity().getDataString());
        install("com.facebook.katana");
        assertTrue(RGAndroidCocosHelper.OpenSocialPage("facebook"));
        assertEquals("https://www.facebook.com/examplegamepage", app().getNextStartedActivity().getDataString());

        // The mail goes through a chooser that wraps an ACTION_SENDTO intent. Subject and body are
        // percent-encoded, with %20 for spaces, and cc and bcc are left empty.
        RGAndroidCocosHelper.sendMailToGame("Help & tips", "Order A&B? please", "support@example.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com?cc=&bcc=&subject=Help%20%26%20tips&body=Order%20A%26B%3F%20please",
                mail.getDataString());
        // Of these two platforms, only "appfb" can be shared to.
        assertTrue(RGAndroidCocosHelper.CanPFShare("appfb"));
        assertFalse(RGAndroidCocosHelper.CanPFShare("twitter"));
    }

    @Test
    public void storePageFallsBackToTheWebWithoutAMarketApp() {
        // Without activity checks every start succeeds, so the market link is the one used.
        RGAndroidCocosHelper.OpenStorePage();
        assertEquals("market://details?id=com.dalrafen.prisonbreak", app().getNextStartedActivity().getDataString());

        // From here a start with no matching activity fails, so the market link cannot open. The
        // helper then falls back to the Play web page, which the browser entry registered below
        // makes resolvable.
        app().checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        String web = "https://play.google.com/store/apps/details?id=com.dalrafen.prisonbreak";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        RGAndroidCocosHelper.OpenStorePage();
        assertEquals(web, app().getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewWithoutPlayStoreOpensTheStorePage() {
        // No com.android.vending package is installed, so no review flow launches and the store
        // page opens instead.
        RGAndroidCocosHelper.openInAppReview();
        assertEquals(0, ReviewManager.launchedFlows);
        assertEquals("market://details?id=com.dalrafen.prisonbreak", app().getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewFlowThatReturnsAtOnceFallsBackToTheStorePage() throws Exception {
        withPlayStore = true;
        launchApp();
        // The review flow launches once, and because it returns at once the store page is still
        // opened.
        RGAndroidCocosHelper.openInAppReview();
        assertEquals(1, ReviewManager.launchedFlows);
        assertEquals("market://details?id=com.dalrafen.prisonbreak", app().getNextStartedActivity().getDataString());
    }
}
