// Stand-in for Firebase Analytics: events and the user id are logged and kept.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance = null;
    /** Logged events, each as its name and its parameters. */
    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public String userId = null;

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String ITEMS = "items";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Events are only logged and kept in memory here, never uploaded as the real SDK does.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
        eventNames.add(name);
        eventParams.add(params);
    }

    public void setUserId(String id) {
        Log.d("FirebaseAnalytics", "setUserId " + id);
        userId = id;
    }
}
