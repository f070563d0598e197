// Stand-in for the consent platform: no form is required, so none is shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation sInformation = null;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        if (sInformation == null) {
            sInformation = new ConsentInformation();
        }
        return sInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        // Reports dismissal at once with no error, while the real one shows a form where consent
        // is required.
        listener.onConsentFormDismissed(null);
    }
}
