/*
 * Gives other code static access to the running AppActivity singleton: the activity itself, its
 * context, its string resources, opening a URL in an external viewer, and two UI changes.
 * fixClient and removeImgView post their work to the UI thread through runOnUiThread, so they can
 * be called from any thread.
 */
package com.MelraTix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import org.cocos2dx.javascript.AppActivity;

public class MelraTixHelper {
    public static boolean onShowActive = false;
    public static boolean onHideActive = false;

    public static AppActivity getCurrentActivity(){
        return AppActivity.getInstance();
    }
    public static Context getContext() {
        return AppActivity.getContext();
    }

    public static String getResString(int resourceId) {
        return AppActivity.getResString(resourceId);
    }

    public static void gotoWeb(String url) {
        // ACTION_VIEW lets the system choose an app that handles the URI's scheme; for example, an
        // https link normally opens in a browser.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(AppActivity.getInstance(), it);
    }

    public static void fixClient() {
        // runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise
        // queues it on the UI thread's message queue.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.getInstance().hideFixButton();
            }

        });
    }

    public static void removeImgView() {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.removeImgView();
            }
        });
    }

    public static void startActivitySafely(AppActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");

        // A null intent returns quietly without starting anything, but the activity argument must
        // be non-null.
        if (intent == null)
            return;

        activity.startActivity(intent);
    }
}
