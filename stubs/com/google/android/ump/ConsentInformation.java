// Stand-in for the consent state: an update succeeds and finds consent not required, so ads may be
// requested; reset() clears it.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    private boolean updated = false;

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /**
     * Always succeeds at once and ignores its arguments; the real call fetches consent state over
     * the network and may report failure.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return updated;
    }

    public int getConsentStatus() {
        return updated ? ConsentStatus.NOT_REQUIRED : ConsentStatus.UNKNOWN;
    }

    public void reset() {
        updated = false;
    }
}
