package com.velvatro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a scheduled local notification when its alarm fires.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Builds a fresh manager per alarm; the intent alone carries the notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        new LocalNotificationManager(context).show(LocalNotification.fromIntent(intent));
    }
}
