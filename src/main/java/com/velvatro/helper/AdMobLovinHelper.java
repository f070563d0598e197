/*
 * Starts the AppLovin SDK and, when AppLovin says a consent dialog applies, runs Google's User
 * Messaging Platform consent flow before creating the rewarded ad through AdLovinHelper. AdHelper
 * calls setLovinAdUnitId and then adMobSDKInit, whose completion listener records GDPR geography
 * and decides when doLoadAds may run. checkMaxInit is the recovery path used when a watch request
 * finds no ad: based on isInitializing, isInitialized and the stored consent state, it waits,
 * restarts setup, loads the ad, or resets and re-asks for consent.
 */
package com.velvatro.helper;

import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.RGInerface.RGInterface;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.facebook.ads.AdSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dalrafen.prisonbreak.R;

public class AdMobLovinHelper {
    public static final String Tag = "AdMobHelper";
    public static RGInterface.CallBackFunction AMCallbackFunc = null;

    private static AdMobLovinHelper _instance = null;

    /**
     * Read from the string resource when the singleton is first built, so resources must be
     * available by then; used when no unit id has been set.
     */
    private final String normalLovinUnitId = MelraTixHelper.getResString(R.string.applovin_default_unit_id);
    private String currentUnitId = null;

    /**
     * True only after the SDK reports that the user is in the GDPR region; false before setup
     * finishes.
     */
    private boolean isGDPR = false;
    /**
     * isInitializing is true from adMobSDKInit until the SDK listener fires, after which
     * isInitialized stays true; checkMaxInit uses the pair so it does not start a second setup.
     */
    private boolean isInitializing = false;
    private boolean isInitialized = false;

    public boolean isGDPR(){
        return isGDPR;
    }
    public static AdMobLovinHelper getInstance() {
        if (_instance == null) {
            _instance = new AdMobLovinHelper();
        }
        return _instance;
    }

    /**
     * Kept from the first consent request so checkMaxInit can test canRequestAds or reset it; it
     * stays null when no consent dialog applied.
     */
    private ConsentInformation consentInformation;

    private void doLoadAds() {
        // Each call runs createRewardedAd, which replaces any previous ad object and starts a new
        // load.
        if (currentUnitId != null) AdLovinHelper.getInstance().createRewardedAd(currentUnitId);
        else AdLovinHelper.getInstance().createRewardedAd(normalLovinUnitId);
    }

    public void adMobSDKInit(){
        Log.d(Tag, "adMobSDk Init");
        // Outside release state the SDK is never started, so isInitialized stays false.
        if (!RGAndroidCocosHelper.GetReleaseState()){
            return;
        }
        isInitializing = true;
        // Facebook Limited Data Use
        AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        // The user is marked as not age-restricted before setup, so the setting is already in
        // place for the first ad request.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, MelraTixHelper.getContext());
        AppLovinSdk.getInstance(MelraTixHelper.getContext()).setMediationProvider("max");
        AppLovinSdk.initializeSdk(MelraTixHelper.getContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                isInitializing = false;
                isInitialized = true;
                Log.d(Tag, "AppLovin SDK is initialized, start loading ads");
                isGDPR = configuration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR;
                if(configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                    Log.d(Tag, "AppLovin SDK is initialized, start requestConsentInfoUpdate");

                    ConsentRequestParameters params = new ConsentRequestParameters
                            .Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();

                    consentInformation = UserMessagingPlatform.getConsentInformation(MelraTixHelper.getContext());
                    // The update is asynchronous; its success callback may show a form, and only
                    // after that form flow ends does it set AppLovin's consent flag and load ads.
                    consentInformation.requestConsentInfoUpdate(
                            MelraTixHelper.getCurrentActivity(),
                            params,
                            () -> {
                                // The consent information state was updated.
                                // You are now ready to check if a form is available.
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        MelraTixHelper.getCurrentActivity(),
                                        loadAndShowError -> {
                                            if (loadAndShowError != null) {
                                                // Consent gathering failed.
                                                Log.w(Tag, String.format("%s: %s",
                                                        loadAndShowError.getErrorCode(),
                                                        loadAndShowError.getMessage()));
                                            }
                                            // OBTAINED passes consent true and REQUIRED passes
                                            // false; any other status leaves AppLovin's consent
                                            // flag as it was before the ad is loaded.
                                            if (consentInformation.canRequestAds()) {
                                                int consentStatus = consentInformation.getConsentStatus();
                                                Log.d(Tag, "AppLovin SDK is initialized, start do loading 22ads" + consentStatus);
                                                if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                                                    AppLovinPrivacySettings.setHasUserConsent(true, MelraTixHelper.getContext());
                                                } else if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                                                    AppLovinPrivacySettings.setHasUserConsent(false, MelraTixHelper.getContext());
                                                }
                                                doLoadAds();
                                            } else {
                                                Log.d(Tag, "AppLovin SDK is initialized, but canRequestAds is false");
                                            }
                                        }
                                );

                            },
                            requestConsentError -> {
                                // Consent gathering failed.
                                Log.w(Tag, String.format("%s: %s",
                                        requestConsentError.getErrorCode(),
                                        requestConsentError.getMessage()));
                            }
                    );

                    // Checked at once against consent already stored on the device, so ads can
                    // load without waiting for the form; doLoadAds can then run again from the
                    // form callback and create the ad a second time.
                    if (consentInformation.canRequestAds()) {
                        doLoadAds();
                    }

                } else {
                    // No consent dialog applies, so the ad is created straight away and
                    // consentInformation stays null.
                    doLoadAds();
                }

            }
        });

    }

    public void checkMaxInit(){
        // Every call is reported as an error, with both flags joined with no separator, e.g.
        // "...initializing: falsetrue" once setup has finished.
        RGCocosCallbackHelper.ReportError("rewarded Ad is null, is initializing: " + isInitializing  + isInitialized);
        // While setup is still running nothing is done, because the SDK listener will create the
        // ad itself.
        if (isInitializing){
        } else if (!isInitialized){
            adMobSDKInit();
        } else {

            // Null consent information means no dialog applied at setup, so the ad is simply
            // created again.
            if (consentInformation == null){
                doLoadAds();
            }else if (consentInformation.canRequestAds()) {
                doLoadAds();
            } else {
                // Stored consent forbids ads, so it is cleared and requested again; the flow below
                // matches the one in adMobSDKInit but has no immediate canRequestAds check.
                consentInformation.reset();
                ConsentRequestParameters params = new ConsentRequestParameters
                        .Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();

                consentInformation.requestConsentInfoUpdate(
                        MelraTixHelper.getCurrentActivity(),
                        params,
                        () -> {
                            // The consent information state was updated.
                            // You are now ready to check if a form is available.
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    MelraTixHelper.getCurrentActivity(),
                                    loadAndShowError -> {
                                        if (loadAndShowError != null) {
                                            // Consent gathering failed.
                                            Log.w(Tag, String.format("%s: %s",
                                                    loadAndShowError.getErrorCode(),
                                                    loadAndShowError.getMessage()));
                                        }
                                        if (consentInformation.canRequestAds()) {
                                            int consentStatus = consentInformation.getConsentStatus();
                                            Log.d(Tag, "AppLovin SDK is initialized, start do loading 22ads" + consentStatus);
                                            if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                                                AppLovinPrivacySettings.setHasUserConsent(true, MelraTixHelper.getContext());
                                            } else if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                                                AppLovinPrivacySettings.setHasUserConsent(false, MelraTixHelper.getContext());
                                            }
                                            doLoadAds();
                                        } else {
                                            Log.d(Tag, "AppLovin SDK is initialized, but canRequestAds is false");
                                        }
                                    }
                            );
                        },
                        requestConsentError -> {
                            // Consent gathering failed.
                            Log.w(Tag, String.format("%s: %s",
                                    requestConsentError.getErrorCode(),
                                    requestConsentError.getMessage()));
                        }
                );
            }
        }

    }

    public void setLovinAdUnitId(String unitId) {

        // A null or empty id is ignored, keeping the earlier id or the resource default; no ad is
        // recreated here, so the id takes effect at the next doLoadAds.
        if(unitId != null && unitId.length() > 0 ) {
            currentUnitId = unitId;
        } else {
            return;
        }
    }

    public void adModDoWatch(String network, RGInterface.CallBackFunction callBackFunction) {
        // Non-release builds answer "Complete" without logging the analytics event or calling
        // AdLovinHelper.
        if(!RGAndroidCocosHelper.GetReleaseState())
        {
            if(callBackFunction != null){
                callBackFunction.callBackFunc("Complete");
            }
            return;
        }
        // The to-see-ad event is logged for every release request, including those that then fail
        // because there is no ad.
        RGEventDotHelper.do_MobEvent_ToSeeAd("AdLovin");
        AdLovinHelper.getInstance().rg_doAdPlayer(callBackFunction);
    }
}
