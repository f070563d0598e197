/*
 * Logs each broadcast it receives and forwards the same context and intent to AppsFlyer's
 * SingleInstallBroadcastReceiver, discarding any exception so it does not propagate out of
 * onReceive.
 */
package com.velvatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.SingleInstallBroadcastReceiver;

public class MyInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("debug", "com.android.vending.INSTALL_REFERRER receiver");
        try {
            new SingleInstallBroadcastReceiver().onReceive(context, intent);
        }catch (Exception e){}
    }
}
