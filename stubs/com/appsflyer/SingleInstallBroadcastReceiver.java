// Stand-in for AppsFlyer's install-referrer receiver: it keeps the referrer the broadcast carries.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("AppsFlyerLib", "install referrer " + referrer);
        if (referrer == null) {
            return;
        }
        AppsFlyerLib.prefs(context).edit().putString("referrer", referrer).commit();
        AppsFlyerLib.getInstance().onReferrer(context);
    }
}
