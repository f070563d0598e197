// Stand-in for AppLovin's consent flow: it records the activity it was shown for and completes without error.
package com.applovin.sdk;

import android.app.Activity;
import android.util.Log;

public class AppLovinCmpService {
    public Activity shownFor = null;

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    /**
     * Shows no dialog here.
     */
    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        Log.d("AppLovinCmpService", "showCmpForExistingUser " + activity);
        shownFor = activity;
        listener.onCompleted(null);
    }
}
