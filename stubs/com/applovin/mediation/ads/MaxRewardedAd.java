// Stand-in for an AppLovin rewarded ad: loading reports loaded, and showing plays a test ad at once
// (displayed, rewarded, revenue paid, hidden).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready = false;

    private MaxRewardedAd(String adUnitId) {
        ad = new MaxAd(adUnitId, "AppLovin", 0.0125, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        Log.d("MaxRewardedAd", "loadAd " + ad.getAdUnitId());
        ready = true;
        // Called before loadAd returns; AppLovin loads in the background and calls back later,
        // possibly with onAdLoadFailed.
        listener.onAdLoaded(ad);
    }

    public void showAd() {
        Log.d("MaxRewardedAd", "showAd " + ad.getAdUnitId());
        ready = false;
        listener.onAdDisplayed(ad);
        listener.onUserRewarded(ad, new MaxReward());
        revenueListener.onAdRevenuePaid(ad);
        listener.onAdHidden(ad);
    }
}
