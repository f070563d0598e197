// Stand-in for Firebase Cloud Messaging: the token is an installation token made once and kept in preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance = null;

    public static FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /** A new token is also handed to the app's messaging service, as the service would be told of it. */
    public Task<String> getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("fcm_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
            context.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                    .setPackage(context.getPackageName()).putExtra("token", token));
        }
        return new Task<>(token, null);
    }
}
