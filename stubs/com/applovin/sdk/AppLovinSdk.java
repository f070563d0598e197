// Stand-in for the AppLovin ad service (not rebuilt): init calls back at once with the configuration below.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk sInstance = null;
    /** The configuration init reports: no GDPR and no consent dialog, unless a test sets another. */
    public static AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(
            AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER,
            AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
    public String mediationProvider = null;
    private final AppLovinCmpService cmpService = new AppLovinCmpService();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initializeSdk");
        listener.onSdkInitialized(configuration);
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }
}
