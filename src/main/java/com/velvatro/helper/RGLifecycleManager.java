/*
 * Forwards Activity lifecycle and result callbacks to RGSDKManager and, for some of them, to
 * AdHelper, PayHelper, RGCommonUtil, PermissionSupervisor and AIHelpManager. Most forwards are
 * wrapped so that an exception is only logged. rg_onEnterGame, rg_onReadyToLogin,
 * rg_onActivityResult and rg_onRequestPermissionsResult let exceptions reach the caller.
 */
package com.velvatro.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velvatro.sdkManager.RGSDKManager;
import com.util.RGCommonUtil;
import com.util.permission.PermissionSupervisor;

public class RGLifecycleManager {
    private static final String TAG = RGLifecycleManager.class.getName();

    /** 创建 */
    public static void rg_onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "rg_onCreate call");
        try {
            // If the SDK call throws, AdHelper.rg_onCreateGame is skipped and only the error is
            // logged.
            RGSDKManager.rg_onCreate(savedInstanceState);

            AdHelper.rg_onCreateGame(savedInstanceState);

        } catch (Exception e) {
            Log.e(TAG, "rg_onCreate  errorMsg: " + e);
        }
    }
    /** 进入游戏 */
    public static void rg_onEnterGame() {
        // This call has no try block, so a throw here also skips the AdHelper and AIHelpManager
        // setup that follows.
        RGSDKManager.rg_onEnterGame();

        AdHelper.rg_onEnterGame();

        AIHelpManager.getInstance().init();
    }
    /** 可以登录 */
    public static void rg_onReadyToLogin(boolean isSSR) {
        AdHelper.rg_onReadyToLogin(isSSR);
    }

    public static void rg_onStart() {
        try {
            RGSDKManager.rg_onStart();
        } catch (Exception e) {
            Log.e(TAG, "rg_onStart  errorMsg: " + e);
        }
    }
    public static void rg_onResume() {
        try {
            RGSDKManager.rg_onResume();
        } catch (Exception e) {
            Log.e(TAG, "rg_onResume  errorMsg: " + e);
        }
    }
    public static void rg_onPause() {
        try {
            RGSDKManager.rg_onPause();
        } catch (Exception e) {
            Log.e(TAG, "rg_onPause  errorMsg: " + e);
        }
    }
    public static void rg_onDestroy() {
        try {
            RGSDKManager.rg_onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "rg_onDestroy  errorMsg: " + e);
        }
    }

    public static void rg_onRestart() {
        try {
            RGSDKManager.rg_onRestart();
        } catch (Exception e) {
            Log.e(TAG, "rg_onRestart  errorMsg: " + e);
        }
    }
    public static void rg_onStop() {
        try {
            RGSDKManager.rg_onStop();
        } catch (Exception e) {
            Log.e(TAG, "rg_onStop  errorMsg: " + e);
        }
    }
    /**
     * Back presses are not forwarded anywhere.
     */
    public static void rg_onBackPressed() {
    }
    public static void rg_onNewIntent(Intent intent) {
        try {
            RGSDKManager.rg_onNewIntent(intent);
        } catch (Exception e) {
            Log.e(TAG, "rg_onNewIntent  errorMsg: " + e);
        }
    }



    /**
     * These state callbacks do nothing.
     */
    public static void rg_onRestoreInstanceState(Bundle savedInstanceState) {
    }
    public static void rg_onSaveInstanceState(Bundle outState) {
    }
    public static void rg_onConfigurationChanged(Configuration newConfig) {
        try {
            RGSDKManager.rg_onConfigurationChanged(newConfig);
        } catch (Exception e) {
            Log.e(TAG, "rg_onConfigurationChanged  errorMsg: " + e);
        }
    }
    public static void rg_onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three handlers in this order, and each handler must ignore
        // request codes it does not own. There is no try block, so a throw stops the later
        // handlers.
        RGSDKManager.rg_onActivityResult(requestCode, resultCode, data);
        //支付
        PayHelper.rg_onActivityResult(requestCode, resultCode, data);
        //相册回调
        RGCommonUtil.getInstance().onPhotoActivityResult(requestCode, resultCode, data);
    }
    public static void rg_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        RGSDKManager.rg_onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK sees the permission result before PermissionSupervisor does.
        PermissionSupervisor.getInstance().onRequestPermissionsResult(requestCode, permissions,grantResults);
    }
}
