/*
 * Static helpers for foreground detection and toasts: isAppInForeground scans the running-process
 * list for the entry named after this package and reports whether its importance is foreground,
 * and showToast hops onto the UI thread of the activity MelraTixHelper reports as current.
 */
package com.velvatro.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.MelraTix.MelraTixHelper;

import java.util.List;

public class CommonUtil {
    /** True when this app's process is the one in the foreground. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A missing activity manager and a missing process list both count as not in the
        // foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static void showToast(final String text) {
        MelraTixHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MelraTixHelper.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
