/*
 * Hosts the game and bridges Android callbacks to the helpers: onCreate publishes the instance
 * statically, covers the frame with a stretched launch image, then starts the lifecycle manager,
 * statistics, platform and push services in that order. Callbacks run the superclass first and
 * then their hook, except back presses, which skip the superclass, and memory trimming, which goes
 * to RGSDKManager. Activity and permission results are offered to several listeners in turn, and
 * permissions the game asked for are turned into numeric codes for the script side.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.dalrafen.prisonbreak.R;
import com.velvatro.helper.PlatformHelper;
import com.velvatro.helper.PushHelper;
import com.velvatro.helper.RGLifecycleManager;
import com.velvatro.helper.RGUpgradeHelper;
import com.velvatro.helper.StatisticsHelper;
import com.velvatro.sdkManager.RGSDKManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it shows the launch image over the game view until the game is loaded, and passes
 * every lifecycle call on to RGLifecycleManager.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /** The request code RGAndroidCocosHelper.requestPermission asks with; its answer goes to the game. */
    public static final int GAME_PERMISSION_REQUEST = 20230;
    /**
     * Assigned at the very start of onCreate; getInstance returns null until an activity has been
     * created.
     */
    private static AppActivity _instance = null;
    /**
     * Static so the static removeImgView can reach it; null before onCreate and after removal.
     */
    private static ImageView _launchImage = null;

    public static AppActivity getInstance() {
        return _instance;
    }

    public static String getResString(int resourceId) {
        return getContext().getResources().getString(resourceId);
    }

    /** Removes the launch image once the game has taken over the screen. */
    public static void removeImgView() {
        // Checking the parent makes a second call a no-op: the first call clears the field, so
        // later calls find null.
        if (_launchImage != null && _launchImage.getParent() != null) {
            ((ViewGroup) _launchImage.getParent()).removeView(_launchImage);
        }
        _launchImage = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Published before super.onCreate so code the Cocos superclass runs during its setup can
        // already reach getInstance.
        _instance = this;
        super.onCreate(savedInstanceState);

        _launchImage = new ImageView(this);
        _launchImage.setImageResource(R.drawable.launch_image);
        _launchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // mFrameLayout belongs to the superclass and is used only after super.onCreate; added as
        // the frame's last child, the image draws over the views already in it until removeImgView
        // takes it out.
        mFrameLayout.addView(_launchImage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RGLifecycleManager.rg_onCreate(savedInstanceState);
        StatisticsHelper.initAppsFlyer(getApplication());
        PlatformHelper.getInstance().initPlatformApi();
        PushHelper.getInstance().initPushService(this);
    }

    public void onEnterGame() {
        RGLifecycleManager.rg_onEnterGame();
    }

    public void OnReadyToLogin(boolean isFirstCall) {
        RGLifecycleManager.rg_onReadyToLogin(isFirstCall);
    }

    /** The game calls this once its data is in sync; there is no fix button on this screen to hide. */
    public void hideFixButton() {
        Log.d(TAG, "hideFixButton");
    }

    @Override
    protected void onStart() {
        super.onStart();
        RGLifecycleManager.rg_onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RGLifecycleManager.rg_onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RGLifecycleManager.rg_onResume();
        // The game script is told the app is shown again; onPause sends the matching hide.
        RGCocosCallbackHelper.OnShowCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RGLifecycleManager.rg_onPause();
        RGCocosCallbackHelper.OnHideCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RGLifecycleManager.rg_onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RGLifecycleManager.rg_onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RGLifecycleManager.rg_onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished by default;
        // RGLifecycleManager alone decides what back does.
        RGLifecycleManager.rg_onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RGLifecycleManager.rg_onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        RGLifecycleManager.rg_onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RGLifecycleManager.rg_onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RGLifecycleManager.rg_onActivityResult(requestCode, resultCode, data);
        // Every request code reaches both listeners; neither consumes it, and the upgrade check
        // below runs as well.
        PlatformHelper.getInstance().onActivityResultPlatform(requestCode, resultCode, data);
        // Back from the "install unknown apps" screen: install the downloaded APK once it is allowed.
        if (requestCode == RGUpgradeHelper.ApkPermCode && getPackageManager().canRequestPackageInstalls()) {
            RGUpgradeHelper.installApk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RGLifecycleManager.rg_onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for GAME_PERMISSION_REQUEST are translated for the game; other codes end at
        // the lifecycle manager.
        if (requestCode == GAME_PERMISSION_REQUEST) {
            // The same codes requestPermission reports: 0 granted, 1 denied, 2 denied for good.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                // The loop stops at the shorter array. Example: CAMERA denied while a rationale
                // may still be shown gives 1; denied with no rationale to show gives 2, the case
                // of a user who chose not to be asked again.
                int code = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 0
                        : shouldShowRequestPermissionRationale(permissions[i]) ? 1 : 2;
                RGAndroidCocosHelper.onRequestPermissionsResult(permissions[i], code);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Memory pressure goes to the SDK manager, not to RGLifecycleManager.
        RGSDKManager.getInstance().rg_onTrimMemory(level);
    }
}
