/*
 * Cocos game activity that, on creation, gives processes whose name differs from a fixed package
 * name their own WebView data directory, records a push-notification id from saved state or the
 * launch intent, and installs an APM factory for Cocos HTTP connections backed by Firebase
 * Performance traces. Deep links are resolved from the current intent into the shared static
 * RGAndroidCocosHelper.DeepLink on each resume and cleared on each pause, so the link is set only
 * between those two calls. onNewIntent replaces the stored intent so the next resume parses the
 * new link.
 */
package com.velvatro.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import bolts.AppLinks;

import com.cocos.helper.RGAndroidCocosHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.velvatro.helper.PayHelper;
import com.velvatro.helper.PushHelper;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxHttpURLConnection;

import java.util.List;

public class MainActivity extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Secondary processes need their own WebView data directory
        try {
            // WebView.setDataDirectorySuffix exists only from API 28 and must run before any
            // WebView is created in the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(this);
                if (null != processName) {
                    // Any process whose name differs from this one gets that name as its
                    // data-directory suffix.
                    String packageName = "com.dalrafen.prisonbreak";
                    if (!packageName.equals(processName)) {
                        WebView.setDataDirectorySuffix(processName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When Cocos has no context, push handling, Crashlytics tagging and the APM factory are
        // all skipped.
        if (Cocos2dxActivity.getContext() == null)
        {
            return;
        }
        // 获取推送data
        String pushData = null;
        // A recreated activity takes the id from the saved bundle rather than from its intent.
        if (savedInstanceState != null){
            pushData = savedInstanceState.getString("PushClickData");
        } else {
            // A tapped notification's launch creates a new activity with the id in its intent.
            pushData = getIntent().getStringExtra("PushClickData");
        }
        if (pushData != null){
            PushHelper.recordPushId(getApplicationContext(), pushData);
            Log.d("PushClickData", pushData);
        }
        FirebaseCrashlytics.getInstance().setCustomKey("code", String.valueOf(Cocos2dxHelper.hashCode));
        FirebaseCrashlytics.getInstance().log("LaunchOver");
        // Every APM the Cocos HTTP layer asks for is a TopWarAPM whose Firebase trace is named by
        // the caller.
        Cocos2dxHttpURLConnection.apmFactory = new Cocos2dxHelper.APMFactory() {
            @Override
            public Cocos2dxHelper.APM createAPM(String name) {
                return new TopWarAPM(name);
            }
        };
    }

    /**
     * Scans the running app processes for the entry whose pid matches this process. It returns
     * null on a null context, when there is no match, or when anything throws, such as a null
     * process list.
     */
    public String getProcessName(Context context) {
        if (null == context) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            for (int i = 0; i < runningApps.size(); i++) {
                ActivityManager.RunningAppProcessInfo rapi = runningApps.get(i);
                if (rapi.pid == android.os.Process.myPid()) {
                    return rapi.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so an intent stored by onNewIntent is parsed here.
        parseDeepLink();
        
        PayHelper.getInstance().onResume();
    }

    //  当新的intent传来时，android不会自动更新activity的getIntent
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // parseDeepLink reads getIntent(), so storing the intent lets the following resume see its
        // data.
        setIntent(intent);
        String pushData = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            // The extras bundle is null when the intent carries no extras, leaving pushData null.
            pushData = bundle.getString("PushClickData");
        }
        if (pushData != null){
            PushHelper.recordPushId(getApplicationContext(), pushData);
            Log.d("PushClickData", pushData);
        }
    }

    @Override
    protected void onPause() {
        // The next resume re-parses the same intent, so the link comes back unless the intent has
        // changed.
        clearDeepLink();
        super.onPause();
    }

    void parseDeepLink() {
        String schemeDeepLinkUrl="";
        String promotionDeepLink="";
        String afAppDeepLink="";

        //For scheme deeplink
        Uri data = getIntent().getData();
        if (null!= data){
            schemeDeepLinkUrl =data.toString();
        }
        //for fb deepLink
        //FB promotion deep link
        Uri targetUrl = AppLinks.getTargetUrl(getIntent());
        // Both app-link values are gathered only when the intent has no scheme URI.
        if (schemeDeepLinkUrl.equals("")&&targetUrl != null) {
            promotionDeepLink=targetUrl.toString();
       };
       //FB app deep link
        Uri deepLink = AppLinks.getTargetUrlFromInboundIntent(MainActivity.this, getIntent());
        if (schemeDeepLinkUrl.equals("")&&deepLink != null) {
            afAppDeepLink = deepLink.toString();
        }

        if (!schemeDeepLinkUrl.equals("")){
            RGAndroidCocosHelper.DeepLink=schemeDeepLinkUrl;
        }else if(!promotionDeepLink.equals("")){
            RGAndroidCocosHelper.DeepLink=promotionDeepLink;
        }else if(!afAppDeepLink.equals("")){
            RGAndroidCocosHelper.DeepLink=afAppDeepLink;
        }else{
            RGAndroidCocosHelper.DeepLink="";
        }
        Log.d("MainActivity","promotionDeepLink======"+RGAndroidCocosHelper.DeepLink);
    }

    void clearDeepLink(){
        RGAndroidCocosHelper.DeepLink="";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports every touch to SafeDK with this tag before normal dispatch; the result still
        // comes from super.
        DetectTouchUtils.activityOnTouch("org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Wraps a Firebase Performance Trace that start creates lazily on its first call; putMetric,
     * putArribute and stop do nothing until start has run.
     */
    class TopWarAPM implements Cocos2dxHelper.APM
    {
        private String _traceName;
        private Trace _trace;

        public TopWarAPM(String name) {
            _traceName = name;
        }

        @Override
        public void start() {
            if (_trace == null) {
                _trace = FirebasePerformance.getInstance().newTrace(_traceName);
            }
            // A repeated start reuses the existing Trace instead of creating a new one.
            _trace.start();
        }

        @Override
        public void putMetric(String counterName, long delta) {
            if (_trace != null) {
                _trace.putMetric(counterName, delta);
            }
        }

        @Override
        public void putArribute(String attribute, String value) {
            if (_trace != null) {
                _trace.putAttribute(attribute, value);
            }
        }

        @Override
        public void stop() {
            if (_trace != null) {
                _trace.stop();
            }
        }
    }
}
