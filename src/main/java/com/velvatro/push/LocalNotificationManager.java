/*
 * notifyId serves as notification id, alarm request code and tap request code alike, so a later
 * notification with the same id replaces the earlier one's alarm and tap extras. A scheduled
 * notification goes out through an alarm whose broadcast carries its extras. A tap starts an
 * intent service with the code, action data and click fields. Ids are kept only when callers call
 * persistNotification, and cancelAll reaches only kept ids. The static selection fields and click
 * preferences hold the last tap until clearCurrentNotificationContent resets them.
 */
package com.velvatro.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalrafen.prisonbreak.R;

/**
 * Shows local notifications now or schedules them with AlarmManager, keeps the scheduled ones, and records
 * which notification the user tapped.
 */
public class LocalNotificationManager {
    private static final String TAG = "LocalNotification";
    private static final String PERSIST_PREFS = "LocalNotifications";
    private static final String CLICK_PREFS = "LocalNotificationClick";

    /** Set by LocalNotificationIntentService when the user taps a notification. */
    public static boolean wasNotificationSelected = false;
    public static String selectedNotificationCode = null;
    public static byte[] selectedNotificationData = null;

    private final Context context;

    public LocalNotificationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Shows the notification at once when its time has come, else schedules it for fireDate. */
    public void notify(LocalNotification notification) {
        // A missing fireDate counts as 0, so the notification shows at once, as it does for any
        // time already past.
        long fireAt = notification.fireDate == null ? 0 : notification.fireDate.getTime();
        if (fireAt <= System.currentTimeMillis()) {
            show(notification);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set is not exact, so
        // delivery may come late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireAt, alarmIntent(notification.notifyId, notification));
        Log.d(TAG, "scheduled " + notification.notifyId + " at " + fireAt);
    }

    void show(LocalNotification notification) {
        // These keys differ from the EXTRA_PREFIX ones; they are what the tap's service receives,
        // with the id sent as text.
        Intent tap = new Intent(context, LocalNotificationIntentService.class)
                .putExtra("com.clash.of.notificationCodeKey", notification.code)
                .putExtra("com.clash.of.actionDataKey", notification.actionData)
                .putExtra("wb_push_click_data", String.valueOf(notification.notifyId))
                .putExtra("wb_push_click_data_type", notification.messageType);
        // FLAG_IMMUTABLE is required for pending intents on recent Android. UPDATE_CURRENT swaps
        // in these extras when one with the same id exists.
        PendingIntent contentIntent = PendingIntent.getService(context, notification.notifyId, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = notification.title == null || notification.title.isEmpty()
                ? context.getString(R.string.app_name) : notification.title;
        // Posts on the default channel named in the app's resources; on newer systems that channel
        // must exist or nothing shows.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(notification.iconResourceId)
                .setContentTitle(title)
                .setContentText(notification.body)
                .setNumber(notification.numberAnnotation)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (notification.vibrate) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        notificationManager().notify(notification.notifyId, builder.build());
    }

    public void cancel(String id) {
        // The id must be a decimal number, as persistNotification stores it; anything else throws
        // NumberFormatException.
        int notifyId = Integer.parseInt(id);
        // Intent extras do not count when pending intents are matched, so this extra-less one
        // still matches the scheduled alarm and cancels it. The pending intent itself is then
        // cancelled too.
        PendingIntent alarm = alarmIntent(notifyId, null);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        alarm.cancel();
        notificationManager().cancel(notifyId);
    }

    /** Cancels every kept notification and clears those shown. */
    public void cancelAll() {
        // Only ids saved by persistNotification are cancelled, and their entries stay until
        // unpersistAllNotifications.
        for (String id : persisted().getAll().keySet()) {
            cancel(id);
        }
        notificationManager().cancelAll();
    }

    public void persistNotification(LocalNotification notification) {
        // Keyed by the id as text, with the fire time in milliseconds, or 0 when none was set.
        persisted().edit().putLong(String.valueOf(notification.notifyId),
                notification.fireDate == null ? 0 : notification.fireDate.getTime()).apply();
    }

    public void unpersistNotification(String id) {
        persisted().edit().remove(id).apply();
    }

    public void unpersistAllNotifications() {
        persisted().edit().clear().apply();
    }

    /** Forgets the content of the notification the user tapped last. */
    public void clearCurrentNotificationContent() {
        // Clears both the saved click data and type as well as the static fields.
        context.getSharedPreferences(CLICK_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        wasNotificationSelected = false;
        selectedNotificationCode = null;
        selectedNotificationData = null;
    }

    public void setPushClickData(String data) {
        context.getSharedPreferences(CLICK_PREFS, Context.MODE_PRIVATE).edit().putString("data", data).apply();
    }

    public void setPushClickDataType(int type) {
        context.getSharedPreferences(CLICK_PREFS, Context.MODE_PRIVATE).edit().putInt("type", type).apply();
    }

    private SharedPreferences persisted() {
        return context.getSharedPreferences(PERSIST_PREFS, Context.MODE_PRIVATE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The broadcast the alarm of this id sends; without a notification it only names the alarm to cancel. */
    private PendingIntent alarmIntent(int notifyId, LocalNotification notification) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        if (notification != null) {
            notification.writeTo(intent);
        }
        return PendingIntent.getBroadcast(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
