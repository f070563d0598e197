// Stand-in for the engine's helper: the activity, the script-bundle hash and the APM hooks.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Cocos2dxHelper {
    /** The engine's script-bundle hash; there is no bundle here, so it is the app's version code. */
    public static int hashCode = 0;
    private static Activity sActivity = null;

    public interface APM {
        void start();
        void putMetric(String counterName, long delta);
        void putArribute(String attribute, String value);
        void stop();
    }

    public interface APMFactory {
        APM createAPM(String name);
    }

    public static void init(Activity activity) {
        sActivity = activity;
        try {
            hashCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            hashCode = 0;
        }
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
