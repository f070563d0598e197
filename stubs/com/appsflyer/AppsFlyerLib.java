// Stand-in for AppsFlyer (attribution service): calls are logged and kept. Conversion data is computed
// from the install referrer the app received (see SingleInstallBroadcastReceiver), or is organic when none
// came within a second of start(); like the service's answer, it arrives after start() returns.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static AppsFlyerLib sInstance = null;
    /** Logged events, each as its name and its values. */
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();
    public final Map<String, Object> additionalData = new HashMap<>();
    public String customerUserId = null;
    public String devKey = null;
    public boolean started = false;
    private AppsFlyerConversionListener conversionListener = null;
    private Context context = null;
    private boolean conversionDelivered = false;

    public static AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    /**
     * Has no effect here; in AppsFlyer it turns on the SDK's debug logging.
     */
    public void setDebugLog(boolean debug) {
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * Ignored here; in AppsFlyer, true holds the SDK's start until setCustomerUserId is called.
     */
    public void waitForCustomerUserId(boolean wait) {
    }

    public void start(Context context) {
        Log.d("AppsFlyerLib", "start");
        started = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> deliverConversionData(context),
                referrer(context) != null ? 0 : 1000);
    }

    /** Called when a referrer arrives; it is used when start() has run and nothing was reported yet. */
    void onReferrer(Context context) {
        if (started) {
            deliverConversionData(context);
        }
    }

    private void deliverConversionData(Context context) {
        if (conversionDelivered || conversionListener == null) {
            return;
        }
        conversionDelivered = true;
        Map<String, Object> data = new HashMap<>();
        String referrer = referrer(context);
        if (referrer == null) {
            data.put("af_status", "Organic");
        } else {
            data.put("af_status", "Non-organic");
            Uri uri = Uri.parse("?" + referrer);
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        }
        conversionListener.onConversionDataSuccess(data);
    }

    static String referrer(Context context) {
        return prefs(context).getString("referrer", null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData.putAll(data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        logEvent(context, "af_session", new HashMap<String, Object>());
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.d("AppsFlyerLib", "logEvent " + name + " " + values);
        eventNames.add(name);
        eventValues.add(values);
    }

    /** An id made once and kept. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
