// Stand-in for AppLovin's privacy settings: the values set are kept.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static Boolean isAgeRestrictedUser = null;
    public static Boolean hasUserConsent = null;

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        isAgeRestrictedUser = restricted;
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
