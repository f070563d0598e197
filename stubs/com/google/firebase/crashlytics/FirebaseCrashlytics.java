// Stand-in for Firebase Crashlytics: keys, logs, the user id and non-fatal reports are logged and kept.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics sInstance = null;
    public final Map<String, Object> customKeys = new HashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> recordedExceptions = new ArrayList<>();
    public String userId = null;
    public boolean collectionEnabled = false;

    public static FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, int value) {
        putKey(key, value);
    }

    private void putKey(String key, Object value) {
        Log.d("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
        customKeys.put(key, value);
    }

    public void log(String message) {
        Log.d("FirebaseCrashlytics", "log " + message);
        logs.add(message);
    }

    /**
     * Kept only in memory here, never sent as the real SDK sends non-fatal reports.
     */
    public void recordException(Throwable throwable) {
        Log.d("FirebaseCrashlytics", "recordException " + throwable);
        recordedExceptions.add(throwable);
    }

    public void setUserId(String id) {
        userId = id;
    }

    /**
     * Only stored in this stub; the real setting turns report collection on or off and persists
     * across launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
