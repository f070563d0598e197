/*
 * Tests the local push path through RGAndroidCocosHelper and PushHelper on Robolectric, reading
 * shadow AlarmManager, NotificationManager and ActivityManager state rather than real system
 * services. Each test schedules pushes, checks the scheduled alarms and the "LocalNotifications"
 * preferences keyed by push id, fires an alarm by sending its PendingIntent, then feeds the posted
 * notification's tap intent to LocalNotificationIntentService. Process importance decides whether
 * a tap relaunches MainActivity or only stores the id in "LocalNotificationClick". The tests also
 * depend on static state: PushHelper's singleton and LocalNotificationManager's selection flags.
 */
package com.velvatro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cocos.helper.RGAndroidCocosHelper;
import com.dalrafen.prisonbreak.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvatro.AppTestBase;
import com.velvatro.activity.MainActivity;
import com.velvatro.helper.PushHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

public class LocalPushTest extends AppTestBase {
    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A scheduled push counts as persisted when its id, as a string, is a key in the
     * "LocalNotifications" preferences.
     */
    private boolean persisted(String id) {
        return activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).contains(id);
    }

    /**
     * Replaces the shadow's process list with one entry for this package, so code that looks up
     * the app's importance sees exactly this value.
     */
    private void processImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private Intent tapIntentOfPostedNotification() {
        // Takes the first posted notification, so at least one must exist or get(0) throws.
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    private void fireNextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow, unlike peekNextScheduledAlarm,
        // so repeated calls walk through the alarms in turn.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // Sending the PendingIntent does what the alarm would do at its trigger time, and idle()
        // runs before the caller checks the posted notification.
        alarm.operation.send();
        idle();
    }

    @Test
    public void pushTokenArrivesWithThePushService() throws Exception {
        // Clearing the singleton makes initPushService run on a fresh instance, so the token is
        // null until it runs.
        setStatic("com.velvatro.helper.PushHelper", "_instance", null);
        assertNull(RGAndroidCocosHelper.GetAppPushToken());
        PushHelper.getInstance().initPushService(activity);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), RGAndroidCocosHelper.GetAppPushToken());
    }

    @Test
    public void scheduledPushIsPostedWhenItsAlarmFires() throws Exception {
        long before = System.currentTimeMillis();
        // Arguments are title, text, notification code, delay in ms and push id; the empty title
        // is expected to become "Prison Break" once posted.
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("", "Your troops are ready", "troops", 60000, 7);
        assertNotNull(notifications().getNotificationChannel("default_channel"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The bounds are before+60000 and now+60000, so time spent inside the call cannot fail the
        // check.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        assertTrue(persisted("7"));
        // Scheduling alone posts nothing; the notification appears only when the alarm fires.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        fireNextAlarm();
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Prison Break", shadowOf(posted).getContentTitle());
        assertEquals("Your troops are ready", shadowOf(posted).getContentText());
        assertEquals(R.drawable.simple_notification_icon, posted.getSmallIcon().getResId());
        assertEquals(1, posted.number);
        Intent tap = tapIntentOfPostedNotification();
        assertEquals(LocalNotificationIntentService.class.getName(), tap.getComponent().getClassName());
        assertEquals("troops", tap.getStringExtra("com.clash.of.notificationCodeKey"));
        assertEquals("7", tap.getStringExtra("wb_push_click_data"));
        // Without action data the tap intent still carries an empty byte array rather than null.
        assertEquals(0, tap.getByteArrayExtra("com.clash.of.actionDataKey").length);
    }

    @Test
    public void cancelRemovesOneOrAll() {
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("A", "a", "k", 60000, 7);
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("B", "b", "k", 60000, 8);
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("C", "c", "k", 60000, 9);
        // Cancelling id 7 must remove only its alarm and its preference key, leaving 8 and 9.
        RGAndroidCocosHelper.CancelTimeTriggerPushByPushId(7);
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        assertFalse(persisted("7"));
        assertTrue(persisted("8"));
        // A null argument cancels every remaining push, alarms and stored ids alike.
        PushHelper.cancel(null);
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertFalse(persisted("8"));

        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("D", "d", "k", 60000, 10);
        // -1 is expected to cancel all pushes too, since id 10 itself was never named.
        RGAndroidCocosHelper.CancelTimeTriggerPushByPushId(-1);
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());

        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("E", "e", "k", 60000, 11);
        // The stored click data must also be wiped by CancelAllLocalPush, as checked on the last
        // line of the test.
        new LocalNotificationManager(activity).setPushClickData("11");
        RGAndroidCocosHelper.CancelAllLocalPush();
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertFalse(persisted("11"));
        assertFalse(activity.getSharedPreferences("LocalNotificationClick", Context.MODE_PRIVATE).contains("data"));
    }

    @Test
    public void tapInTheBackgroundRelaunchesTheAppWithThePushId() throws Exception {
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("T", "t", "chest", 1000, 12);
        fireNextAlarm();
        Intent tap = tapIntentOfPostedNotification();
        // Cached importance puts the app in the background, which is the case where the service
        // has to start an activity.
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Robolectric.buildService(LocalNotificationIntentService.class, tap).create().get().onHandleIntent(tap);
        assertTrue(LocalNotificationManager.wasNotificationSelected);
        assertEquals("chest", LocalNotificationManager.selectedNotificationCode);

        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The push id travels as a string extra named "PushClickData" on the relaunch intent.
        assertEquals("12", relaunch.getStringExtra("PushClickData"));
        // From Android 12 the launch clears the task: a new activity reads the id from its intent.
        Robolectric.buildActivity(MainActivity.class, relaunch).setup();
        // A new MainActivity built from that intent exposes the id through GetPushClickData.
        assertEquals("12", RGAndroidCocosHelper.GetPushClickData());
    }

    @Test
    public void tapInTheForegroundOnlyRecordsTheSelection() throws Exception {
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("T", "t", "chest", 1000, 13);
        fireNextAlarm();
        Intent tap = tapIntentOfPostedNotification();
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Robolectric.buildService(LocalNotificationIntentService.class, tap).create().get().onHandleIntent(tap);
        assertTrue(LocalNotificationManager.wasNotificationSelected);
        // In the foreground no activity is started; the id is written to the
        // "LocalNotificationClick" preferences under "data" instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("13", activity.getSharedPreferences("LocalNotificationClick", Context.MODE_PRIVATE).getString("data", ""));
    }

    @Test
    public void notificationPermissionIsAskedAndTheAnswerSentToTheGame() {
        // Without the permission this returns false and requests it with code 20230, which the
        // result call below must echo.
        assertFalse(RGAndroidCocosHelper.ApplyNotifyAuth());
        assertEquals(20230, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(20230, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer reaches the game as a JS callback whose second argument is 0.
        assertEquals("window.AppNativeJSCallback.js_requestPermission(\"android.permission.POST_NOTIFICATIONS\", 0);", lastScript());

        assertFalse(RGAndroidCocosHelper.CheckNotifyOff());
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertTrue(RGAndroidCocosHelper.CheckNotifyOff());
    }

    @Test
    public void recordPushIdIgnoresNonPositiveIds() {
        PushHelper.recordPushId(activity, 0);
        PushHelper.recordPushId(activity, -4);
        PushHelper.recordPushId(activity, 21);
        PushHelper.recordPushId(activity, 22);
        assertEquals("21,22", RGAndroidCocosHelper.GetPushClickData());
    }
}
