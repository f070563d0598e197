/*
 * Checks what the single launch in AppTestBase leaves behind: the activity is registered as
 * AppActivity's instance, a launch image sits over the game view, and the SDK, platform, billing
 * and push setup steps have taken effect.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.twitter.sdk.android.core.Twitter;
import com.velvatro.helper.PayHelper;
import com.velvatro.helper.PushHelper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchShowsGameViewAndLaunchImageAndRunsTheSetupChain() {
        assertSame(activity, AppActivity.getInstance());
        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        assertNotNull(frame);
        // The last child of a ViewGroup is drawn on top, so the launch image covers the game view.
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof ImageView);

        // RGLifecycleManager -> RGSDKManager -> StatisticsHelper.init
        assertEquals(1, FirebaseRemoteConfig.getInstance().fetchCount);
        assertTrue(FirebaseCrashlytics.getInstance().collectionEnabled);
        // PlatformHelper.initPlatformApi
        assertNotNull(Twitter.config);
        assertTrue(PayHelper.GPPay.isReady());
        // PushHelper.initPushService
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is "default_channel"; the token must be non-null right after the launch.
        assertNotNull(nm.getNotificationChannel("default_channel"));
        assertNotNull(PushHelper.getInstance().getPushToken(activity));
    }
}
