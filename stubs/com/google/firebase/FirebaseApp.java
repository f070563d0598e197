// Stand-in for Firebase's app: it keeps the application context the other Firebase stand-ins work with.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp sInstance = null;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp");
        sInstance = new FirebaseApp(context.getApplicationContext());
        return sInstance;
    }

    public static FirebaseApp getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
