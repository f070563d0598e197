/*
 * Connects the game layer to Google Sign-In, Facebook, Twitter, the Play in-app review API and
 * Firebase Performance, and reports results back through RGCocosCallbackHelper and
 * StatisticsHelper. One lazily created instance holds the sign-in options, the Facebook callback
 * managers, the review handle and the Twitter auth client. A static SharedPreferences cache named
 * WB_CACHE holds the chosen device id, its source type, the guest flag, the Facebook head info and
 * the Play Games install probe. initPlatformApi creates that cache and the sign-in options, so it
 * must run before any method that reads them, including the static isGamePlayInstalled. Login and
 * share flows start activities for result, and they only finish once the host forwards those
 * results to onActivityResultPlatform, which hands each result to the SDK that owns it.
 */
package com.velvatro.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.Mutable;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareInternalUtility;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.dalrafen.prisonbreak.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {

    /**
     * Log tag used by the device-id and guest-login methods.
     */
    public static final String Tag = "PlatformHelper";
    /**
     * Platform names passed in by the game layer; only PF_GP, PF_TWITTER and PF_FB are accepted by
     * canLogin, and only PF_FB by CanPFShare.
     */
    public static final String PF_GP = "googleplay";
    public static final String PF_QQ = "appqq";
    public static final String PF_WX = "appwx";
    public static final String PF_FB = "appfb";
    public static final String PF_TWITTER = "twitter";
    /**
     * Preference keys in localCache: UUID_KEY holds the id the game logs in with, UUID_TYPE_KEY
     * records where it came from (CacheId, GoogleUserId, GAID, AndroidId, BindGoogle,
     * BindAccount), GUEST_MODE_KEY is "1" for guest and "0" once an account is bound.
     */
    public static final String UUID_TYPE_KEY = "device_id_type";
    public static final String UUID_KEY = "device_id";
    public static final String GUEST_MODE_KEY = "IS_GUEST_MODE";
    /**
     * Holds the most recently resolved device id; getLoginCode, resetDeviceIDCache and loginGuest
     * write it, even when UUID_KEY is left alone.
     */
    public static final String DEVICE_ID_CACHE = "DEVICE_ID_CACHE";

    /**
     * SNS names accepted by LoginSNS; SNS_GOOGLEPLAY has the same value as PF_GP, so either
     * constant matches "googleplay".
     */
    public static final String SNS_GAMECENTER = "gamecenter";
    public static final String SNS_FACEBOOK = "facebook";
    public static final String SNS_GOOGLEPLAY = "googleplay";
    public static final String SNS_GUEST = "guest";
    public static final String SNS_TWITTER = "twitter";
    /**
     * Request code for the silent-failure and interactive Play sign-in screens;
     * onActivityResultPlatform does not branch on it.
     */
    public static int RC_SIGN_IN = 9001;
    /**
     * Request code for loginGoogle; onActivityResultPlatform turns a result with this code into
     * handleSNSResult.
     */
    public static int RC_SIGN_IN_SNS = 9002;
    /**
     * Caches the Play Games install probe as "1" or "0"; a missing key reads as "-1", meaning not
     * probed yet.
     */
    public static final String INSTALL_STATE_KEY = "IS_GAMEPLAY_INSTALLED";

    private static PlatformHelper _instance;

    public static final boolean UseNewPayFlow = true;
    public static final boolean NeedRealNameVerify = false;
    public static final boolean CanUploadHeadPic = true;

    /**
     * Set in initPlatformApi and read for resources and as the dialog host in shareTwitter,
     * sharePhotoContent and doFBAppRequest.
     */
    public Activity GameActivity=null;
    /**
     * GameSignInOptions asks for the Games lite scope and backs silent and game sign-in;
     * DefaultSignInOptions asks for email instead and backs the interactive and SNS flows. Both
     * request an id token, which LoginSuccess and LoginGoogleSuccess require.
     */
    GoogleSignInOptions GameSignInOptions = null;
    GoogleSignInOptions DefaultSignInOptions = null;

    /**
     * callbackManager serves the link ShareDialog, fbCallbackManager is replaced on every Facebook
     * login, and requestCbManager serves the game request dialog; only the last two are fed by
     * onActivityResultPlatform.
     */
    CallbackManager callbackManager;
    CallbackManager fbCallbackManager;
    CallbackManager requestCbManager;
    GameRequestDialog requestDialog;
    Profile currentProfile = null;
    /**
     * Written by the profile tracker and also committed under FACEBOOOK_HEAD_CACHE, where
     * getFBGameHeadInfo reads it back.
     */
    String curHeadInfo = "";// openid+accesstoken

    public int getRealNameStatus(){
        return 1;
    }
    /**
     * Creates the instance on first use; handleSNSResult, being static, reaches the instance
     * through here.
     */
    public static PlatformHelper getInstance() {
        if (_instance == null)
            _instance = new PlatformHelper();
        return _instance;
    }

    /**
     * Setup order matters: localCache and both option sets must exist before any login or
     * device-id call, and requestCbManager must exist before doFBAppRequest registers on it.
     */
    public void initPlatformApi() {
        // Captures the activity once; later methods that use GameActivity keep using this one even
        // if MelraTixHelper's current activity changes.
        GameActivity= MelraTixHelper.getCurrentActivity();
        PayHelper.getInstance().setUpSkus();
        // MODE_PRIVATE keeps the cache file readable only by this app; all methods here share this
        // one file.
        localCache = MelraTixHelper.getContext().getSharedPreferences("WB_CACHE", Activity.MODE_PRIVATE);
        // The id token is requested with the google_client_id resource so the sign-in result
        // carries a token the server can check.
        GameSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(MelraTixHelper.getCurrentActivity().getResources().getString(R.string.google_client_id))
                .requestId()
                .requestProfile()
                .requestScopes(Games.SCOPE_GAMES_LITE)
                .build();
        DefaultSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(MelraTixHelper.getCurrentActivity().getResources().getString(R.string.google_client_id))
                .requestProfile()
                .requestEmail()
                .build();

        // Created before the Facebook check so doFBAppRequest always has a manager to register on.
        requestCbManager = CallbackManager.Factory.create();
        // The profile tracker and the review prefetch below are set up only when the Facebook SDK
        // is already initialized.
        if (FacebookSdk.isInitialized()) {
            ProfileTracker profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                    // A null newProfile means logout, and it leaves the cached head info as it
                    // was.
                    if (newProfile != null) {
                        currentProfile = newProfile;
                        // Head info is only published while a live, unexpired token exists,
                        // because the token is part of what the game uses.
                        AccessToken curToken = AccessToken.getCurrentAccessToken();
                        if (curToken != null && !curToken.isExpired()) {
                            // token
                            String token = curToken.getToken();
                            if (token != null && !token.equals("")) {
                                // FaceBook ID
                                String ID = Profile.getCurrentProfile().getId();
                                // Builds {"openid": id, "accesstoken": token}; a put failure only
                                // prints, so the stored string may lack a field.
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("openid", ID);
                                    data.put("accesstoken", token);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                curHeadInfo = data.toString();
                                SharedPreferences.Editor editor = localCache.edit();
                                editor.putString("FACEBOOOK_HEAD_CACHE", curHeadInfo);
                                // commit writes synchronously, so the head info is on disk before
                                // the game is told to sync it below.
                                editor.commit();
                                Log.d("FacebookPr", ID);

                                // Tells the game layer that fresh head info exists; it can fetch
                                // it through getFBGameHeadInfo.
                                RGCocosCallbackHelper.SyncFacebookHeadInfo();
                            }
                        }
                    }
                }
            };
            profileTracker.startTracking();

            // The ReviewInfo is fetched once, ahead of time, so openInAppReview can launch the
            // flow without waiting; on failure reviewInfo stays null.
            if(RGAndroidCocosHelper.playCoreAvailable()) {
                //play core inapp revidew
                RWmanager = ReviewManagerFactory.create(MelraTixHelper.getContext());
                Task<ReviewInfo> preReviewTask = RWmanager.requestReviewFlow();
                preReviewTask.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        reviewInfo = task.getResult();

                    }else{
                        Log.d("IAR", "No Revidew Detected!!!");
                    }
                });
                //play core inapp revidew end
            }
        }

        // Set up the Twitter SDK
        TwitterConfig config = new TwitterConfig.Builder(MelraTixHelper.getContext())
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(MelraTixHelper.getContext().getResources().getString(R.string.twitter_api_key), MelraTixHelper.getContext().getResources().getString(R.string.twitter_api_secret)))
                .debug(true)
                .build();
        // Twitter is initialized on every call, whether or not Facebook is ready, using the API
        // key and secret from string resources.
        Twitter.initialize(config);
    }

    /**
     * Without Play Core this goes straight to the store page; with Play Core it needs both
     * RWmanager and reviewInfo from initPlatformApi, and does nothing if either is missing.
     */
    public void openInAppReview(){
        if(!RGAndroidCocosHelper.playCoreAvailable()){
            //start old review
            openStore();
            return;
        }
        if(RWmanager!=null && reviewInfo!= null) {
            // The launch time is taken before the flow starts so the duration covers the whole
            // review UI.
            final long prefLarTime = System.currentTimeMillis();
            Task<Void> flow = RWmanager.launchReviewFlow(MelraTixHelper.getCurrentActivity(), reviewInfo);
            flow.addOnCompleteListener(_task -> {
                long curTime=System.currentTimeMillis();
                // Example: launched at 10000 ms and completed at 10800 ms gives 800, which is
                // under 2500, so openStore runs; a user who spends 6000 ms in the dialog gets no
                // store page.
                long durtime=curTime-prefLarTime;
                Log.d("IAR", "Revidew Completed duration = "+durtime);
                // The review flow reports success even when no dialog was shown;
                // a flow finishing within 2.5s falls back to the store page.
                if(durtime<2500){
                    openStore();
                }
            });
        }
    }

    /**
     * Each SDK receives every result and picks out its own request code, so the order here does
     * not decide which handler wins.
     */
    public void onActivityResultPlatform(int requestCode, int resultCode, Intent data) {
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCbManager != null) {
            requestCbManager.onActivityResult(requestCode, resultCode, data);
        }
        // The Google sign-in result for the SNS flow is decoded here; results with RC_SIGN_IN are
        // not handled in this method.
        if (requestCode == RC_SIGN_IN_SNS) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSNSResult(task);
        }

        // The Twitter client exists only after loginTwitter had to authorize, and it only handles
        // the code it issued.
        if (twitterAuthClient != null && twitterAuthClient.getRequestCode() == requestCode) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }


    }

    //FaceBook
    public String getFBGameHeadInfo() {
        // Returns the JSON saved by the profile tracker, or "" when none has been saved.
        return localCache.getString("FACEBOOOK_HEAD_CACHE", "");
    }

    /**
     * Only PF_FB can share; every other name, including PF_GP and PF_TWITTER, returns false.
     */
    public boolean CanPFShare(String PFName) {
        switch (PFName) {
        case PF_FB:
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * PF_GP, PF_TWITTER and PF_FB return true; any other name returns false.
     */
    public boolean canLogin(String PFName) {
        switch (PFName) {
        case PF_GP:
            return true;
        case PF_TWITTER:
            return true;
        case PF_FB:
            return true;
        default:
            break;
        }
        return false;
    }



    /**
     * Only PF_GP is handled; any other name returns without a callback. The id is chosen as cached
     * id, then the last Google account id, then GetGaid, then GetAndroidId, and each later step
     * runs only while the id is still empty.
     */
    public void getLoginCode(String PFName) {
        if (PFName.equals(PF_GP)) {
            String deviceId = localCache.getString(UUID_KEY, "");
            String deviceType = localCache.getString(UUID_TYPE_KEY, "");
            //Check the login state
            boolean bindAcc = false;
            // A bound account (BindGoogle or BindAccount) keeps its stored id, type and guest
            // flag; only DEVICE_ID_CACHE is refreshed at the end.
            if (deviceType != null && (deviceType.equals("BindGoogle") || deviceType.equals("BindAccount"))) {
                bindAcc = true;
            }
            //Check the login state end

            // from default
            if (deviceId != null && !deviceId.equals("")) {
                // A cached id saved without a type is labelled CacheId; unless the account is
                // bound, that label is then written back.
                if (deviceType == null || deviceType.equals("")) {
                    deviceType = "CacheId";
                }
                Log.d(Tag, "deviceId  cache type==" + deviceType + " id=" + deviceId);
            } else {
                // Normalizes a null or empty cache to "" so the checks below only need the empty
                // test.
                deviceId = "";
                deviceType = "";
            }
            // from google account
            if (deviceId == null || deviceId.equals("")) {
                // Uses the Google account from an earlier sign-in without starting any UI;
                // getAccount() being null counts as no account.
                GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(MelraTixHelper.getCurrentActivity());
                if (signedInAccount != null && signedInAccount.getAccount() != null) {
                    deviceId = signedInAccount.getId();
                    deviceType = "GoogleUserId";
                    Log.d(Tag, "deviceId  " + deviceType + "==" + deviceId);
                } else {
                    Log.d(Tag, "No GoogleAccount got");
                }

            }
            // gaid 1st
            if (deviceId == null || deviceId.equals("")) {
                // Example: with no cache and no Google account, a non-empty GetGaid gives
                // {"deviceId": that value, "idt": "GAID"} and the Android id step is skipped.
                deviceId = RGAndroidCocosHelper.GetGaid();
                deviceType = "GAID";
                Log.d(Tag, "deviceId  Gaid==" + deviceId);
            }
            // android id 2nd
            if (deviceId == null || deviceId.equals("")) {
                // If GetAndroidId also returns null or "", the id sent and stored is that value,
                // with type AndroidId.
                deviceId = RGAndroidCocosHelper.GetAndroidId();
                deviceType = "AndroidId";
                Log.d(Tag, "deviceId  android id==" + deviceId);
            }

            // 如果没有默认id，应该用google的account id。如果没有，则应该用gaid

            String jResult = "";
            // If building the JSON throws, jResult stays "" and the game still gets the callback,
            // with an empty payload.
            try {
                JSONObject data = new JSONObject();
                data.put("deviceId", deviceId);
                data.put("idt", deviceType);
                jResult = data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The game is told first and the cache is written afterwards, so the callback does not
            // wait on the commit.
            RGCocosCallbackHelper.PFLoginCallBack(PFName, jResult, "");

            SharedPreferences.Editor editor = localCache.edit();
            // Unbound devices are marked as guest and keep the id just chosen, so the next call
            // finds it at the cache step.
            if(!bindAcc) {
                editor.putString(UUID_KEY, deviceId);
                editor.putString(UUID_TYPE_KEY, deviceType);
                editor.putString(GUEST_MODE_KEY, "1");
            }
            editor.putString(DEVICE_ID_CACHE, deviceId);

            editor.commit();
            return;
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes; a missing MD5 algorithm
     * becomes a RuntimeException.
     */
    public static String getMd5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            // BigInteger with signum 1 treats the 16 digest bytes as unsigned, but toString(16)
            // drops leading zeros; a digest starting with byte 0x0a gives 31 hex characters, and
            // the loop adds one "0".
            String tmp = (new BigInteger(1,a)).toString(16);
            while (tmp.length() < 32) {
                tmp = "0" + tmp;
            }
            return tmp;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns the MD5 of the cached UUID_KEY value, or "" when nothing is cached; the raw id is
     * only returned if hashing throws.
     */
    public String getCurentDeviceId() {
        String deviceId = localCache.getString(UUID_KEY, "");
        if (deviceId == null || deviceId.equals(""))
            return "";
        try {
            return getMd5(deviceId);
        } catch (Exception e) {
            return deviceId;
        }
    }

    /**
     * Same hashing as getCurentDeviceId, applied to the WB_PLAYER_ROLE_ID cache entry, which no
     * method here writes.
     */
    public String getCurenRoleId() {
        String deviceId = localCache.getString("WB_PLAYER_ROLE_ID", "");
        if (deviceId == null || deviceId.equals(""))
            return "";
        try {
            return getMd5(deviceId);
        } catch (Exception e) {
            return deviceId;
        }
    }

    /**
     * Probes the Play Store package by name; NameNotFoundException is the only signal that it is
     * absent.
     */
    public boolean isGPStroreInstalled() {
        try {
            MelraTixHelper.getContext().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A guest login is needed whenever the cached Play Games probe says the app is missing.
     */
    public boolean needGuestLogin(){
        return !isGamePlayInstalled();
    }

    /**
     * Guest only when the flag is exactly "1"; "" (never set) and "0" (bound) both return false.
     */
    public boolean isGuestUser() {
        String sGuestMode = localCache.getString(GUEST_MODE_KEY, "");
        if(sGuestMode!=null){
            Log.d(Tag, "isGuestUser===="+(sGuestMode));
        }
        if (sGuestMode.equals("1"))
            return true;
        return false;
    }

    /**
     * Accepts "googleplay" and "appgp"; any other name returns without doing anything.
     */
    public void LoginPF(String PFName) {
        if (PFName.equals(PF_GP) || PFName.equals("appgp")) {
            // Check for existing Google Sign In account, if the user is already signed in
            // the GoogleSignInAccount will be non-null.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MelraTixHelper.getCurrentActivity());
            // A missing, accountless or expired cached account needs a new sign-in; otherwise the
            // cached account is reported directly.
            if (account == null || account.getAccount() == null|| account.isExpired()) {
                Log.d("GoogleS", "login new account !!!");
                signInSilently();
            }else{
                Log.d("GoogleS", "login  cache !!!");
                LoginSuccess(account);
            }
            return;
        }


    }


    /**
     * Without the Play Games app, sign-in goes straight to the interactive screen with
     * DefaultSignInOptions; otherwise a silent sign-in with GameSignInOptions is tried first.
     */
    private void signInSilently() {
        if (!isGamePlayInstalled()) {
            LoginInterractiveView();
            return;
        }
        GoogleSignInClient signInClient = GoogleSignIn.getClient(MelraTixHelper.getCurrentActivity(), GameSignInOptions);
        // The listener is tied to the current activity, so it is dropped if that activity stops
        // before the task completes.
        signInClient.silentSignIn().addOnCompleteListener(MelraTixHelper.getCurrentActivity(),
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            GoogleSignInAccount signedInAccount = task.getResult();
                            LoginSuccess(signedInAccount);
                            Log.d("GoogleS", "login new account finish !!!");
                        } else {
                            // Player will need to sign-in explicitly using via UI
                            task.getException().printStackTrace();
                            // On silent failure the interactive screen uses the same Games
                            // options, so the result still carries the Games scope.
                            LoginGPGameView();
                            Log.d("GoogleS", "login new account fail start normal signin !!!");
                        }
                    }
                });
    }

    /**
     * Starts the interactive sign-in with DefaultSignInOptions, which has no Games scope; the
     * result comes back with RC_SIGN_IN.
     */
    public void LoginInterractiveView() {
        Log.d("Google Signin", "Slient SignFail fail, Start Interactive View");
        GoogleSignInClient signInClient = GoogleSignIn.getClient(MelraTixHelper.getCurrentActivity(), DefaultSignInOptions);
        Intent intent = signInClient.getSignInIntent();
        MelraTixHelper.getCurrentActivity().startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Same as LoginInterractiveView but with GameSignInOptions, so granting it gives the Games
     * lite scope.
     */
    public void LoginGPGameView() {
        Log.d("Google Signin", "Slient SignFail fail, Start LoginGPGameView ");
        GoogleSignInClient signInClient = GoogleSignIn.getClient(MelraTixHelper.getCurrentActivity(), GameSignInOptions);
        Intent intent = signInClient.getSignInIntent();
        MelraTixHelper.getCurrentActivity().startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Reports a Play sign-in to the game and binds the device id to the Google id. An account
     * without an id token is signed out and signInSilently runs again, and that path returns
     * before the user_login event.
     */
    public void LoginSuccess(GoogleSignInAccount GSaccount) {
        try {
            // The token is the proof sent to the server, so an account without one is not
            // reported.
            if (GSaccount.getIdToken() == null || GSaccount.getIdToken().equals("")) {
                Log.d("GoogleS", "account.getIdToken() == null logout now!!!");
                GoogleSignInClient signInClient = GoogleSignIn.getClient(MelraTixHelper.getCurrentActivity(), GameSignInOptions);
                signInClient.signOut().addOnCompleteListener(MelraTixHelper.getCurrentActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                Log.d("GoogleS", "logout complete ,start login again!!!");
                                signInSilently();
                            }
                        });
                return;
            }
            // Use the signed in account..
            Log.d("LoginSuccess", GSaccount.getId());
            // Example payload: {"pfuid": id, "pftoken": token, "name": display name, "encoded":
            // "1"}; if building it throws, newId stays the bare account id.
            String pfid = GSaccount.getId();
            String PFToken = GSaccount.getIdToken();
            String newId = GSaccount.getId();
            // display name
            String personName = GSaccount.getDisplayName();

            try {
                JSONObject data = new JSONObject();
                data.put("pfuid", pfid);
                data.put("pftoken", PFToken);
                data.put("name", personName);
                data.put("encoded", "1");
                newId = data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent as "googleplay", the same value as PF_GP and SNS_GOOGLEPLAY.
            RGCocosCallbackHelper.PFLoginCallBackNew("googleplay", newId, "");

            SharedPreferences.Editor editor = localCache.edit();
            String deviceType = "BindGoogle";
            // Unlike LoginGoogleSuccess, this also replaces UUID_KEY with the Google id, so later
            // getLoginCode calls see a bound account and keep it.
            editor.putString(UUID_KEY, pfid);
            editor.putString(UUID_TYPE_KEY, deviceType);
            editor.putString(GUEST_MODE_KEY, "0");
            editor.commit();


            // Games popups are attached to the content view only when the account holds the Games
            // lite scope; a default-options sign-in skips this.
            boolean gameRes=GoogleSignIn.hasPermissions(GSaccount, Games.SCOPE_GAMES_LITE);
            if (gameRes) {
                Games.getGamesClient(MelraTixHelper.getCurrentActivity(), GSaccount).setViewForPopups(MelraTixHelper.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content));
            }
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught here; the login event below is still posted
            // after it.
            e.printStackTrace();
        }
        // Posted after both the success path and a caught IllegalStateException, but not after the
        // sign-out retry, which returns early.
        HashMap<String, String> res = new HashMap<String, String>();
        res.put("uid", GSaccount.getId());
        StatisticsHelper.postEvent("user_login", res);
    }

    public void handleEnterGame(){

    }

    /**
     * The type argument is ignored; every share goes through the three-argument Share.
     */
    public void Share(String type, String url, String title, String imageUrl) {
        Share( url, title, imageUrl);
        return;
    }

    /**
     * The app name and "-" are prefixed to the title, and a malformed URL only prints a stack
     * trace, with no composer shown.
     */
    public void shareTwitter(Context context, String title, String shareUrl) {
        TweetComposer.Builder builder = null;
        try {
            // The suffix starts with "&", so shareUrl is expected to already carry a query string.
            shareUrl+="&canUrl=tw_canvas_url";
            builder = new TweetComposer.Builder(context).url(new URL(shareUrl)).text(GameActivity.getResources().getString(R.string.app_name)+"-"+title);
            builder.show();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void shareVK(Context context, String title, String shareUrl) {

    }

    public void shareVideoContent(String fileUri){

    }

    /**
     * The sharetype query parameter of url selects the path: "fb20" shares a local image through
     * the Graph API, and anything else posts a link built from id, locale and url. The parameter
     * must be present, because id.equals below dereferences it.
     */
    public void Share(String url, String title, String imageUrl) {
        String id = Uri.parse(url).getQueryParameter("sharetype");
        // Uri.encode percent-encodes the whole URL so it can sit as one query value inside
        // fbshareurl.
        String shareurl = Uri.encode(url);

        String shareCode = "en_US";
        // The language string is matched by prefix against a fixed table; the default en_US covers
        // every language the table does not list.
        String lang = RGAndroidCocosHelper.GetDeviceLanguage();
        // Matching is by prefix of the "en-US" form. "zh-CN" must be checked before "zh", or
        // simplified Chinese would map to zh_TW. Unmatched languages keep en_US.
        if (lang.startsWith("en")) {
            shareCode = "en_US";
        } else if (lang.startsWith("de")) {
            shareCode = "de_DE";
        } else if (lang.startsWith("fr")) {
            shareCode = "fr_FR";
        } else if (lang.startsWith("ja")) {
            shareCode = "ja_JP";
        } else if (lang.startsWith("ru")) {
            shareCode = "ru_RU";
        } else if (lang.startsWith("es")) {
            shareCode = "es_ES";
        } else if (lang.startsWith("zh-CN")) {
            shareCode = "zh_CN";
        } else if (lang.startsWith("zh")) {
            shareCode = "zh_TW";
        } else if (lang.startsWith("ko")) {
            shareCode = "ko_KR";
        } else if (lang.startsWith("pt")) {
            shareCode = "pt_BR";
        } else if (lang.startsWith("tr")) {
            shareCode = "tr_TR";
        } else if (lang.startsWith("it")) {
            shareCode = "it_IT";
        } else if (lang.startsWith("pl")) {
            shareCode = "pl_PL";
        }

        // The three %s slots take the share type id, the locale code and the encoded original url,
        // in that order.
        String fbshareurl = String.format(
                "https://p1.share.example/fb_opengraph/zgirls5/opengraph.php?id=%s&my_locale=%s&url=%s", id, shareCode,
                shareurl);

        // The fb20 path returns before the share event at the end, so only link shares record it.
        if (id.equals("fb20")) {
            Log.d("Share", "imageUrl = "+imageUrl);
            try {
                // Without a live token, the photo share waits for a fresh login: a new
                // fbCallbackManager is registered, and onSuccess calls sharePhotoPath.
                AccessToken curToken = AccessToken.getCurrentAccessToken();
                if (curToken == null || curToken.isExpired()) {
                    fbCallbackManager = CallbackManager.Factory.create();
                    // 注册Facebook登录结果回调
                    LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.e("PlatformHelper", "登录成功: " + loginResult.getAccessToken().getUserId());
                            sharePhotoPath(imageUrl);
                        }

                        @Override
                        public void onCancel() {
                            Log.e("PlatformHelper", "登录取消");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e("PlatformHelper", "登录错误");
                        }
                    });

                    // Logging out first drops any stale session, so the read-permission login
                    // starts from scratch; its result reaches fbCallbackManager through
                    // onActivityResultPlatform.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(MelraTixHelper.getCurrentActivity(), Arrays.asList("public_profile"));
                }else{
                    //share Simple
                    sharePhotoPath(imageUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Android 9 (API 28) and below go through FacebookShareWrapper; newer versions show the
        // SDK ShareDialog.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            FacebookShareWrapper.INSTANCE.shareLink(MelraTixHelper.getCurrentActivity(), fbshareurl);
        }
        else {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(fbshareurl))
                    .build();
            ShareDialog shareDialog = new ShareDialog(MelraTixHelper.getCurrentActivity());
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            // The manager is created once and reused across link shares; the registered callbacks
            // do nothing with the outcome.
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {

                        }
                    });
        }

        RGEventDotHelper.do_ModEvent_WechatShare();
    }
    /**
     * url is a file path, not a URL. If BitmapFactory cannot decode it, the photo has no bitmap
     * and no image URL, sharePhotoContent builds no request, and the callback never fires.
     */
    private void sharePhotoPath(String url) {
        Bitmap image = BitmapFactory.decodeFile(url);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        sharePhotoContent( new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The post ID is available in the response
                String postId = result.getPostId();
                // Create the Facebook post link
                String facebookPostLink = "http://fb.gg/me/media_asset/"+postId;
                // Create the intent
                Log.d("Share", "Facebook share success"+facebookPostLink);
                // MelraTixHelper.getContext() is the game activity, so no new task is needed.
                MelraTixHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(facebookPostLink)));
            }

            @Override
            public void onCancel() {
                // Handle cancellation
                Log.d("Share", "Facebook share onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Share", "Facebook share onError= " + error.getLocalizedMessage());
            }
        });

    }

    /**
     * Uploads each photo to /me/photos with the current token and reports one combined result.
     * Errors win over results, and the post id comes from the first result's "id" field.
     */
    private void sharePhotoContent(SharePhotoContent photoContent,
                                   final FacebookCallback<Sharer.Result> sharecallback) {
        // A mutable holder is needed because the anonymous callback cannot reassign a captured
        // local counter.
        final Mutable<Integer> requestCount = new Mutable<>(0);
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final List<GraphRequest> requests = new ArrayList<GraphRequest>();
        final List<JSONObject> results = new ArrayList<JSONObject>();
        final List<GraphResponse> errorResponses = new ArrayList<GraphResponse>();
        // The same callback serves every request, so all responses are gathered into the shared
        // lists before the final report.
        final GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject result = response.getJSONObject();
                if (result != null) {
                    results.add(result);
                }
                if (response.getError() != null) {
                    errorResponses.add(response);
                }

                // Only the response that brings the count to zero reports, so the share callback
                // fires at most once.
                requestCount.value -= 1;
                if (requestCount.value == 0) {
                    // If any upload failed, the first error response is reported even when other
                    // uploads succeeded.
                    if (!errorResponses.isEmpty()) {
                        ShareInternalUtility.invokeCallbackWithResults(
                                sharecallback, null, errorResponses.get(0));
                    } else if (!results.isEmpty()) {
                        // Example: with two uploads, the second completion brings the count from 1
                        // to 0, and the post id is read from whichever result arrived first.
                        JSONObject photoJSONObject = results.get(0);
                        String postID = photoJSONObject.optString("id");
                        ShareInternalUtility.invokeCallbackWithResults(
                                sharecallback,
                                postID,
                                response
                        );
                    }
                }
            }
        };
        try {
            List<SharePhoto> photos = photoContent.getPhotos();
            for (SharePhoto photo : photos) {
                Bitmap bitmap = photo.getBitmap();
                Uri photoUri = photo.getImageUrl();
                // A photo without a caption gets the app name as its caption.
                String caption = photo.getCaption();
                if (caption == null){
                    caption = GameActivity.getResources().getString(R.string.app_name);
                }
                GraphRequest request = null;
                // A bitmap is preferred; a photo with neither a bitmap nor an image URL builds no
                // request and is skipped.
                if (bitmap != null) {
                    request = GraphRequest.newUploadPhotoRequest(
                            accessToken,
                            "/me/photos",
                            bitmap,
                            caption,
                            photo.getParameters(),
                            callback);
                } else if (photoUri != null) {
                    request = GraphRequest.newUploadPhotoRequest(
                            accessToken,
                            "/me/photos",
                            photoUri,
                            caption,
                            photo.getParameters(),
                            callback);
                }
                if (request != null) {
                    requests.add(request);
                }


            }

            // The count is set to the full number of requests before any is started, so a fast
            // first response cannot reach zero early; with zero requests nothing starts and
            // nothing reports.
            requestCount.value += requests.size();

            for (GraphRequest request : requests) {
                request.executeAsync();
            }
        } catch (FileNotFoundException e) {
            // Only the URI form of the upload request throws FileNotFoundException; the share
            // callback then gets it as an error.
            ShareInternalUtility.invokeCallbackWithException(sharecallback, e);
        }
    }

    /**
     * The dialog is built and registered once, and only when the Facebook SDK is ready; until then
     * every call does nothing.
     */
    public void doFBAppRequest(){
        if(requestDialog==null && FacebookSdk.isInitialized()) {
            requestDialog = new GameRequestDialog(GameActivity);
            requestDialog.registerCallback(requestCbManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        public void onSuccess(GameRequestDialog.Result result) {
                            // A null result counts as cancel; a result with an empty request id
                            // sends no callback at all.
                            if (result != null) {
                                String id = result.getRequestId();
                                if (id != null && !id.equals("")) {
                                    RGCocosCallbackHelper.appRequestCallBack(id);
                                }
                            } else {
                                RGCocosCallbackHelper.appRequestCallBack("cancel");
                            }
                        }

                        public void onCancel() {
                            RGCocosCallbackHelper.appRequestCallBack("cancel");
                        }

                        public void onError(FacebookException error) {
                            RGCocosCallbackHelper.appRequestCallBack("fail");
                        }
                    });
        }
        // Every call shows the dialog again, with the app name as the request message.
        if(requestDialog!=null) {
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(MelraTixHelper.getResString(R.string.app_name))
                    .build();
            requestDialog.show(content);
        }
    }


    /**
     * Created only when loginTwitter has to authorize, so onActivityResultPlatform can forward the
     * Twitter result to it.
     */
    private TwitterAuthClient twitterAuthClient = null;
    /**
     * Filled in by the review prefetch in initPlatformApi and read by openInAppReview.
     */
    ReviewInfo reviewInfo=null;
    ReviewManager RWmanager=null;
    /**
     * Opens the store listing through the market scheme, and falls back to the web listing when no
     * activity handles that scheme.
     */
    static public void openStore() {

        try {
            MelraTixHelper.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalrafen.prisonbreak")));
        } catch (ActivityNotFoundException anfe) {
            MelraTixHelper.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalrafen.prisonbreak")));
        }
    }

    /**
     * Probes the Play Games app on the first call and caches "1" or "0"; after that the cached
     * answer is returned, and no method here clears it. A probe that throws counts as not
     * installed and is cached too.
     */
    public static boolean isGamePlayInstalled() {
        String installState = localCache.getString(INSTALL_STATE_KEY, "-1");
        if (!installState.equals("-1")) {
            return installState.equals("1");
        }
        boolean installed = false;
        try {
            if (MelraTixHelper.getContext().getPackageManager()
                    .getLaunchIntentForPackage("com.google.android.play.games") != null) {
                installed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = localCache.edit();
        editor.putString(INSTALL_STATE_KEY, installed ? "1" : "0");
        editor.commit();
        return installed;
    }

    /**
     * Static so that the static isGamePlayInstalled can read it; it stays null until
     * initPlatformApi assigns it.
     */
    private static SharedPreferences localCache = null;

    /**
     * Always "googleplay"; LoginGoogleSuccess also uses it as a log tag.
     */
    public String getServerFlag() {
        return "googleplay";
    }


    /**
     * Read-only lookup: cached id, then GetGaid, then GetAndroidId, with nothing written to the
     * cache.
     */
    public String getDeviceIdCache() {
        String deviceId = localCache.getString(UUID_KEY, "");
        if (deviceId == null || deviceId.equals("")) {
            deviceId = "";
        } else {
            Log.d(Tag, "deviceId  cache id==" + deviceId);
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = RGAndroidCocosHelper.GetGaid();
            Log.d(Tag, "deviceId  gaid id==" + deviceId);
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = RGAndroidCocosHelper.GetAndroidId();
            Log.d(Tag, "deviceId  android id==" + deviceId);
        }

        return deviceId;
    }

    /**
     * Replaces the cached id with GetGaid, or GetAndroidId when that is null or empty, even for
     * bound accounts; the guest flag is left unchanged.
     */
    public void resetDeviceIDCache() {
        String deviceId = RGAndroidCocosHelper.GetGaid();
        String deviceType = "GAID";
        if (deviceId == null || deviceId.equals("")) {
            deviceId = RGAndroidCocosHelper.GetAndroidId();
            deviceType = "AndroidId";
        }
        SharedPreferences.Editor editor = localCache.edit();
        editor.putString(UUID_KEY, deviceId);
        editor.putString(UUID_TYPE_KEY, deviceType);
        editor.putString(DEVICE_ID_CACHE, deviceId);

        editor.commit();
    }

    /**
     * Ignores the cache and returns GetGaid, or GetAndroidId when that is null or empty.
     */
    public String getRealDeviceID() {
        String deviceId = RGAndroidCocosHelper.GetGaid();
        Log.d(Tag, "deviceId  gaid id==" + deviceId);
        if (deviceId == null || deviceId.equals("")) {
            deviceId = RGAndroidCocosHelper.GetAndroidId();
            Log.d(Tag, "deviceId  android id==" + deviceId);
        }
        return deviceId;
    }

    /**
     * Uses the same fallback as getLoginCode, minus the Google account step, and always marks the
     * device as guest, overwriting any bound id and type.
     */
    public void loginGuest() {
        String deviceId = localCache.getString(UUID_KEY, "");
        String deviceType = localCache.getString(UUID_TYPE_KEY, "");
        if (deviceId != null && !deviceId.equals("")) {
            if (deviceType == null || deviceType.equals("")) {
                deviceType = "CacheId";
            }
            Log.d(Tag, "loginGuest  cache type==" + deviceType + " id=" + deviceId);
        } else {
            deviceId = "";
            deviceType = "";
        }
        // Example: with an empty cache and an empty GetGaid, the Android id is used and idt
        // becomes AndroidId.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = RGAndroidCocosHelper.GetGaid();
            deviceType = "GAID";
            Log.d(Tag, "loginGuest  Gaid==" + deviceId);
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = RGAndroidCocosHelper.GetAndroidId();
            deviceType = "AndroidId";
            Log.d(Tag, "loginGuest  android id==" + deviceId);
        }

        // If building the JSON throws, the callback still runs with an empty payload, and the
        // cache is written anyway.
        String loginCallBackRES = "";
        try {
            JSONObject data = new JSONObject();
            data.put("deviceId", deviceId);
            data.put("idt", deviceType);
            loginCallBackRES = data.toString();
            Log.d(Tag, "loginGuest final type==" + deviceType + " id=" + deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RGCocosCallbackHelper.LoginGuestCallBack( loginCallBackRES, "");

        SharedPreferences.Editor editor = localCache.edit();
        editor.putString(UUID_KEY, deviceId);
        editor.putString(UUID_TYPE_KEY, deviceType);
        editor.putString(GUEST_MODE_KEY, "1");
        editor.putString(DEVICE_ID_CACHE, deviceId);
        editor.commit();

        // The user_login event carries the raw device id, not its MD5.
        HashMap<String, String> res = new HashMap<String, String>();
        res.put("uid", deviceId);
        StatisticsHelper.postEvent("user_login", res);
    }

    /**
     * Dispatches by exact name; an unknown type starts nothing and sends no callback.
     */
    public void LoginSNS(String snsType) {
        if (snsType.equals(SNS_GOOGLEPLAY)) {
            loginGoogle();
        }else if(snsType.equals(SNS_FACEBOOK)){
            Log.d("LoginSNS", "loginFB !!!");
            loginFB();
        }else if(snsType.equals(SNS_TWITTER)){
            Log.d("LoginSNS", "loginTwitter !!!");
            loginTwitter();
        }
    }



    /**
     * An active Twitter session is reused without UI; otherwise authorization starts, and it
     * finishes only once onActivityResultPlatform forwards the result.
     */
    private void loginTwitter() {
        Log.d("loginTwitter", "loginTwitter");
        TwitterCore twitterCore = TwitterCore.getInstance();
        TwitterSession session = twitterCore.getSessionManager().getActiveSession();
        if (session == null){
            // Stored in a field so onActivityResultPlatform can match its request code; an
            // authorization failure only prints and sends nothing to the game.
            twitterAuthClient = new TwitterAuthClient();
            twitterAuthClient.authorize(MelraTixHelper.getCurrentActivity(), new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterSession twitterSession = result.data;
                    getTwitterData(twitterSession);
                }

                @Override
                public void failure(TwitterException e) {
                    // Handle login failure
                    e.printStackTrace();
                }
            });
        } else {
            getTwitterData(session);
        }
    }


    /**
     * Verifies the session and builds the login payload. The three flags ask for entities, do not
     * skip status, and ask for the email, which is why mail can be set.
     */
    private void getTwitterData(TwitterSession twitterSession) {
        TwitterApiClient twitterApiClient = new TwitterApiClient(twitterSession);
        AccountService accountService = twitterApiClient.getAccountService();
        accountService.verifyCredentials(true, false, true).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> result) {
                User userData = result.data;
                // A null user sends no callback and no event.
                if (userData != null) {
                    String SNSOpenId = userData.idStr;
                    String wholeName = userData.name;
                    String mail = userData.email;

                    // The account is marked bound before the payload is built, so the flag is set
                    // even if no callback follows; UUID_KEY is not changed.
                    SharedPreferences.Editor editor = localCache.edit();
                    editor.putString(UUID_TYPE_KEY, "BindAccount");
                    editor.putString(GUEST_MODE_KEY, "0");
                    editor.commit();

                    try {
                        String jInfo = "";
                        String token = "";
                        String tokenSecret = "";
                        if (twitterSession != null && twitterSession.getAuthToken() != null) {
                            token = twitterSession.getAuthToken().token;
                            tokenSecret = twitterSession.getAuthToken().secret;
                            // The callback is sent only when both token and secret exist; name and
                            // mail are added only when they are non-empty.
                            if (token != null && tokenSecret != null) {
                                JSONObject data = new JSONObject();
                                data.put("id", SNSOpenId);
                                data.put("token", token);
                                data.put("secret", tokenSecret);
                                data.put("encoded", "1");
                                if (wholeName != null && !wholeName.equals(""))
                                    data.put("name", wholeName);
                                if (mail != null && !mail.equals(""))
                                    data.put("mail", mail);
                                jInfo = data.toString();
                                Log.e("Twitter", "success to get user data id = " + SNSOpenId);
                                RGCocosCallbackHelper.PFLoginCallBackNew("twitter",jInfo, "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The login event is posted even when the token check above sent no callback.
                    HashMap<String, String> res = new HashMap<String, String>();
                    res.put("uid", SNSOpenId);
                    StatisticsHelper.postEvent("user_login", res);
                }
            }

            @Override
            public void failure(TwitterException e) {
                Log.e("Twitter", "Failed to get user data " + e.getMessage());
                // Verification failure reports an empty payload with the error text "bind
                // failure".
                RGCocosCallbackHelper.PFLoginCallBackNew("twitter","", "bind failure");
            }
        });


    }





    /**
     * Uses DefaultSignInOptions, so the account comes back with email but without the Games scope
     * unless it was granted before.
     */
    private void loginGoogle() {
        Log.d("Google Signin", "loginGoogle");
        GoogleSignInClient signInClient = GoogleSignIn.getClient(MelraTixHelper.getCurrentActivity(), DefaultSignInOptions);
        Intent intent = signInClient.getSignInIntent();
        MelraTixHelper.getCurrentActivity().startActivityForResult(intent, RC_SIGN_IN_SNS);
    }

    /**
     * getResult(ApiException.class) throws for a failed sign-in, so success and failure split here
     * without a status check.
     */
    private static void handleSNSResult(com.google.android.gms.tasks.Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount GSaccount = completedTask.getResult(ApiException.class);
            PlatformHelper.getInstance().LoginGoogleSuccess(GSaccount);

            // Signed in successfully, show authenticated UI.
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            // The status code is sent in the error text so the game layer can tell failures apart.
            RGCocosCallbackHelper.PFLoginCallBackNew(SNS_GOOGLEPLAY, "","bind failed "+ e.getStatusCode());
        }
    }

    /**
     * Like LoginSuccess, but for the SNS flow: it adds "gmail" when an email exists, retries
     * through loginGoogle rather than silent sign-in, and leaves UUID_KEY unchanged.
     */
    public void LoginGoogleSuccess(GoogleSignInAccount GSaccount) {
        try {
            if (GSaccount.getIdToken() == null || GSaccount.getIdToken().equals("")) {
                Log.d("GoogleS", "account.getIdToken() == null logout now!!!");
                // The sign-out uses GameSignInOptions, while the retry through loginGoogle uses
                // DefaultSignInOptions.
                GoogleSignInClient signInClient = GoogleSignIn.getClient(MelraTixHelper.getCurrentActivity(), GameSignInOptions);
                signInClient.signOut().addOnCompleteListener(MelraTixHelper.getCurrentActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                Log.d("LoginGoogle", "logout complete ,start login again!!!");
                                loginGoogle();
                            }
                        });
                return;
            }
            // Use the signed in account..
            String pfid = GSaccount.getId();
            // Example payload: {"pfuid": id, "pftoken": token, "name": name, "encoded": "1",
            // "gmail": mail}, where gmail is dropped when the email is null or empty.
            String PFToken = GSaccount.getIdToken();
            String newId = GSaccount.getId();
            // display name
            String personName = GSaccount.getDisplayName();
            // mail
            String mail = GSaccount.getEmail();

            try {
                JSONObject data = new JSONObject();
                data.put("pfuid", pfid);
                data.put("pftoken", PFToken);
                data.put("name", personName);
                data.put("encoded", "1");
                if (mail != null && !mail.equals("")) {
                    data.put("gmail", mail);
                    Log.d(getServerFlag(), "Login mail===" + mail);
                }
                newId = data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RGCocosCallbackHelper.PFLoginCallBackNew(PlatformHelper.SNS_GOOGLEPLAY, newId, "");


            // Only the type and guest flag change, so the stored device id stays whatever the
            // earlier login chose.
            SharedPreferences.Editor editor = localCache.edit();
            String deviceType = "BindGoogle";
            editor.putString(UUID_TYPE_KEY, deviceType);
            editor.putString(GUEST_MODE_KEY, "0");
            editor.commit();

            boolean gameRes=GoogleSignIn.hasPermissions(GSaccount, Games.SCOPE_GAMES_LITE);
            if (gameRes) {
                Games.getGamesClient(MelraTixHelper.getCurrentActivity(), GSaccount).setViewForPopups(MelraTixHelper.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content));
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // As in LoginSuccess, the sign-out retry returns before this event is posted.
        HashMap<String, String> res = new HashMap<String, String>();
        res.put("uid", GSaccount.getId());
        StatisticsHelper.postEvent("user_login", res);
    }

    /**
     * A new manager is made on every call, and onActivityResultPlatform forwards to the latest
     * one.
     */
    public void loginFB(){
        fbCallbackManager = CallbackManager.Factory.create();
        // 注册Facebook登录结果回调
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("PlatformHelper", "登录成功: " + loginResult.getAccessToken().getUserId());
                // The value sent to the game is the access token string; the Facebook user id only
                // goes to the login event.
                String userId = loginResult.getAccessToken().getToken();
                RGCocosCallbackHelper.PFLoginCallBackNew(PlatformHelper.SNS_FACEBOOK, userId, "");

                // The account is marked bound only on success; cancel and error leave the cache as
                // it was.
                SharedPreferences.Editor editor = localCache.edit();
                editor.putString(UUID_TYPE_KEY, "BindAccount");
                editor.putString(GUEST_MODE_KEY, "0");
                editor.commit();

                HashMap<String, String> res = new HashMap<String, String>();
                res.put("uid", loginResult.getAccessToken().getUserId());
                StatisticsHelper.postEvent("user_login", res);
            }

            @Override
            public void onCancel() {
                Log.e("PlatformHelper", "登录取消");
                // Cancel and error both send an empty payload, with the reason in the error text.
                RGCocosCallbackHelper.PFLoginCallBackNew(PlatformHelper.SNS_FACEBOOK, "","bind canceled by user");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("PlatformHelper", "登录错误");
                RGCocosCallbackHelper.PFLoginCallBackNew(PlatformHelper.SNS_FACEBOOK, "","bind failed "+ error.getLocalizedMessage());
            }
        });

        // Logging out drops any current session, so the login below always asks again.
        LoginManager.getInstance().logOut();

        // 发起Facebook登录请求
        LoginManager.getInstance().logInWithReadPermissions(MelraTixHelper.getCurrentActivity(), Arrays.asList("public_profile"));
    }








    /**
     * dataS must be a JSON object with an "attribute" object of string values and a "metrics"
     * object of numeric values. optJSONObject returns null for a missing key, and the loops below
     * dereference the result directly.
     */
    public void CustomPerformaceTrace(String name, String dataS) {
        try {
       
        
            // The trace starts and stops inside this call, so it carries only the supplied
            // attributes and metrics, not the timing of any work done elsewhere.
            JSONObject data = new JSONObject(dataS);
            // Define a trace.
        
            Trace trace = FirebasePerformance.startTrace(name);
        
            // getString turns any value into text, so numbers are also accepted as attributes.
            JSONObject att = data.optJSONObject("attribute");
            for (Iterator<String> iter = att.keys(); iter.hasNext(); ) {
                String key = iter.next();
                trace.putAttribute(key, att.getString(key));
            }
        
            // getLong also accepts numeric strings; anything else throws JSONException, which
            // skips trace.stop().
            JSONObject met = data.optJSONObject("metrics");
            for (Iterator<String> iter = met.keys(); iter.hasNext(); ) {
                String key = iter.next();
                trace.putMetric(key, met.getLong(key));
            }
        
            // Stopping the trace is what hands it to Firebase Performance for upload.
            trace.stop();
        
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
