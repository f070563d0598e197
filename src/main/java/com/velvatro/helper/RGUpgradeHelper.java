/*
 * Downloads and installs an update package. doUpgrade stores the URL, then on the UI thread shows
 * a tap-to-cancel progress dialog and starts a DownloadTask that holds the dialog, stopping the
 * task if the dialog is cancelled. installApk launches the installer on apkFile, first going
 * through the unknown-sources setting or a MIUI warning dialog when needed.
 */
package com.velvatro.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.MelraTix.MelraTixHelper;
import com.safedk.android.utils.Logger;
import com.util.Rom;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class RGUpgradeHelper {

    private static final String TAG = RGUpgradeHelper.class.getName();

    /**
     * Resolved once when the class loads, from the activity's external cache dir, so AppActivity
     * must already have a context before this class is first used.
     */
    public static File apkFile = new File(AppActivity.getContext().getExternalCacheDir(),"WorldBattle.apk");
    /**
     * Request code used when the unknown-sources settings screen returns.
     */
    public static final int ApkPermCode = 44944;

    /**
     * Kept static so the Runnable posted to the UI thread can read it after doUpgrade returns; a
     * second call before that runs overwrites it.
     */
    private static String downUrl;
    public static boolean doUpgrade(String downUrl){
        Log.d(TAG, "doUpgrade:" + downUrl);
        RGUpgradeHelper.downUrl = downUrl;

        ((Cocos2dxActivity)AppActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes three taps on the dialog to cancel, which matches the message text.
                final ProgressDialog mProgressDialog = new RGProgressDialog(AppActivity.getContext(),3);
                mProgressDialog.setMessage("下载中......(点击屏幕3次取消下载)");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                final DownloadTask downloadTask = new DownloadTask(RGUpgradeHelper.downUrl, mProgressDialog);
                downloadTask.execute("the url to the file you want to download");

                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d(TAG, "doUpgrade:cancel");
                        // Ties cancelling the dialog to stopping the download task.
                        downloadTask.cancel(true);
                    }
                });
            }
        });


        Log.d(TAG, "###########doUpgrade:initOk");
        // Returns true as soon as the work is posted, so the result says nothing about whether the
        // download succeeds.
        return true;
    }

    private static void notifyTapRightButton(Context context) {
        Toast toast = Toast.makeText(context.getApplicationContext(), "请点击最下方的安装或继续安装，否则会丢失账号", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 250);
        toast.show();
    }

    public static void installApk() {
        Context pContext = AppActivity.getContext();
        // Does nothing, without any message, if the package file has not been written yet.
        if (apkFile == null)
            return;
        if(!apkFile.exists())
            return;
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// android7开始
            // Android 7 and later forbid file URIs across apps, so the installer gets a content
            // URI from the app's FileProvider plus temporary read access.
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(pContext, pContext.getPackageName() + ".fileprovider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without permission to install packages, the user is sent to this app's
            // unknown-sources setting and the install is not started. The result comes back under
            // ApkPermCode.
            boolean value = pContext.getPackageManager().canRequestPackageInstalls();
            if (!value) {
                Intent intentSetting = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + pContext.getPackageName()));
                startActivityForResultSafely(MelraTixHelper.getCurrentActivity(), intentSetting, ApkPermCode);
                return;
            }
        }

        // On MIUI the dialog tells the user to press the bottom-right install button rather than
        // the game-centre option, which the message says would lose the account.
        if (Rom.isMiui()) {
            AlertDialog alertDialog = new AlertDialog.Builder(AppActivity.getContext()).create();
            alertDialog.setTitle("提示");
            alertDialog.setMessage("稍后请点击右下角安装按钮\n切记不要点\"去游戏中心安装\"\n会丢账号!!");
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The same long toast is queued three times, so the hint stays on screen
                    // longer while the installer opens.
                    notifyTapRightButton(pContext);
                    notifyTapRightButton(pContext);
                    notifyTapRightButton(pContext);
                    startActivitySafely(MelraTixHelper.getCurrentActivity(), installIntent);
                }
            });
            alertDialog.show();

        } else {
            startActivitySafely(MelraTixHelper.getCurrentActivity(), installIntent);
        }
    }

    // Logs the call, then starts the activity for a result if an intent is given.
    public static void startActivityForResultSafely(AppActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the call, then starts the activity if an intent is given.
    public static void startActivitySafely(AppActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
