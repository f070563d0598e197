/*
 * Handles the intent delivered when a local notification is selected, running on the IntentService
 * worker thread. It publishes the selection through static fields on LocalNotificationManager and
 * hands any push click data and type to a new LocalNotificationManager instance. Only when the app
 * is not in the foreground does it bring up the app's launcher activity carrying that click data.
 * On Android 12 and later the launch goes through a PendingIntent built by a TaskStackBuilder;
 * earlier versions start the activity directly through startActivitySafely.
 */
package com.velvatro.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.velvatro.utils.CommonUtil;
import com.safedk.android.utils.Logger;

public class LocalNotificationIntentService extends IntentService {
    private static final String TAG = "LocalNotification";

    public LocalNotificationIntentService() {
        super("com.velvatro.push.LocalNotificationIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The flag is set before the code and data are read, so it is set even when both extras
        // are absent; the two fields then become null.
        LocalNotificationManager.wasNotificationSelected = true;

        LocalNotificationManager.selectedNotificationCode = intent.getStringExtra("com.clash.of.notificationCodeKey");
        LocalNotificationManager.selectedNotificationData = intent.getByteArrayExtra("com.clash.of.actionDataKey");

        Context context = getApplicationContext();
        final Bundle data = intent.getExtras();
        String pushClickData = data == null ? null : data.getString("wb_push_click_data");
        // A manager instance is created only when at least one click extra is present, and a
        // missing type key leaves the stored type untouched instead of writing getInt's default of
        // 0.
        if (data != null && (pushClickData != null || data.containsKey("wb_push_click_data_type"))) {
            LocalNotificationManager localNotificationManager = new LocalNotificationManager(context);
            if (pushClickData != null) {
                localNotificationManager.setPushClickData(pushClickData);
            }


            if (data.containsKey("wb_push_click_data_type")) {
                localNotificationManager.setPushClickDataType(data.getInt("wb_push_click_data_type"));
            }
        }

        // In the foreground nothing is launched, so the static fields and stored click data are
        // the only effects.
        if (CommonUtil.isAppInForeground(context)) {
            Log.d(TAG, "LocalNotificationIntentService::onHandleIntent App is running in foreground");

        } else {
            Log.d(TAG, "LocalNotificationIntentService::onHandleIntent App is running in background");
            Intent launchIntent =getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context rather than from an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.putExtra("pushType", "offlinePush");
            if (pushClickData != null)
            launchIntent.putExtra("PushClickData", pushClickData);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(launchIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated taps reuse one
                // PendingIntent, replacing its extras with the latest ones; Android 12 requires a
                // mutability flag, so FLAG_IMMUTABLE is given.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e){
                    e.printStackTrace();
                }
            } else {
                startActivitySafely(context, launchIntent);
            }
        }
    }

    // Logs the call for SafeDK, then starts the activity if an intent is given.
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
