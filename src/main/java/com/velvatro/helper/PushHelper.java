/*
 * Sets up push notifications and runs local ones for the game. initPushService creates the default
 * notification channel and fetches the Firebase token into pushToken asynchronously. getPushToken
 * then returns whatever has arrived. sendNotify schedules a local notification through a
 * LocalNotificationManager that is built lazily, and the cancel methods remove notifications
 * through the same manager. A separate SharedPreferences file keeps a comma-joined list of push
 * ids. getAllPushedIds returns that list and clears it.
 */
package com.velvatro.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.MelraTix.MelraTixHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvatro.push.LocalNotification;
import com.velvatro.push.LocalNotificationManager;
import com.dalrafen.prisonbreak.R;

import java.util.Calendar;

public class PushHelper {


    public static final String Tag = "PushHelper";
    /**
     * Stays null until the Firebase token task succeeds. A failed task leaves it unchanged.
     */
    private String pushToken;
    private int numMessages = 0;

    /*----------------------------------单例----------------------------------*/
    static private PushHelper _instance = null;

    /**
     * 本地推送管理器
     */
    private static LocalNotificationManager manager;
    /**
     * Created on first use from MelraTixHelper's context, so that context must exist before the
     * first cancel or notify call.
     */
    private static LocalNotificationManager getManager() {
        if (manager == null) {
            manager = new LocalNotificationManager(MelraTixHelper.getContext());
        }
        return manager;
    }
    /**
     * Goes up by one on every sendNotify for the life of the process and is never reset here. Each
     * notification gets the current value as its number annotation.
     */
    static private int notifyCount = 0;

    public static PushHelper getInstance() {
        if (_instance == null) {
            _instance = new PushHelper();
        }
        return _instance;
    }

    /*----------------------------------对外接口----------------------------------*/



    public void initPushService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = context.getResources().getString(R.string.default_notification_channel_id);
            String title = context.getResources().getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, title, importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the token keeps its previous value, which is null if no fetch
                        // has ever succeeded.
                        if (!task.isSuccessful()) {
                            Log.d(Tag, "FirebaseInstanceId.getInstanceId failed");
                            return;
                        }

                        pushToken = task.getResult();

                        // The formatted message is only logged.
                        String msg = context.getResources().getString(R.string.msg_token_fmt, pushToken);
                        Log.d(Tag, "Z5PushTokenInited:" + pushToken);

                        Log.d(Tag, msg);

                    }
                });
    }

    /**
     * Returns the cached token. It may be null if the fetch started in initPushService has not
     * finished or has failed.
     */
    public String getPushToken(Context context) {
        Log.d(Tag, "Z5PushTokenGet:" + pushToken);
        return pushToken;
    }

    public void addLocalPush(Context context, String title, String content, String pushKey, int duration, int pushId){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = context.getResources().getString(R.string.default_notification_channel_id);
        Log.d(Tag,"addLocalPush.pushId:"+pushId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is checked again so a local push still has a channel on Android 8 and
            // later, even when initPushService has not run.
            boolean hasChannel = mNotificationManager.getNotificationChannel(id) != null;
            if (!hasChannel) {
                String titleChannel = context.getResources().getString(R.string.default_notification_channel_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(id, titleChannel, importance);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        // pushKey serves as both code and pushType. The sound key is empty and messageType is 0.
        // duration is the delay in milliseconds.
        sendNotify(pushId, title, content, duration,pushKey, "",pushKey,0);

    }

    public static void cancelNotification(int notificationId) {
        cancel(Integer.toString(notificationId));
    }

    public static void cancel(String id) {
        try {
            Log.d(Tag, "start cancel one " + (id == null ? "null" : id));
            // A null id or "-1" cancels and unpersists everything; any other id affects only that
            // one notification.
            if(id != null && !"-1".equals(id)) {
                getManager().cancel(id);
                getManager().unpersistNotification(id);
            } else {
                getManager().cancelAll();
                getManager().unpersistAllNotifications();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        Log.d(Tag, "end cancel one");
    }

    /**
     * Unlike cancel("-1"), this also clears the current notification content. Any exception is
     * logged and swallowed.
     */
    public static void cancelAll() {
        Log.d(Tag, "start cancel all");
        try {
            getManager().cancelAll();
            getManager().unpersistAllNotifications();
            getManager().clearCurrentNotificationContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(Tag, "end cancel all");
    }

    public static void sendNotify(int id, String title, String body, int after, String code, String soundKey, String pushType, int messageType) {
        notifyCount = notifyCount + 1;
        Log.d(Tag, "send notify after " + after + " millis seconds with body: " + body+"   messageType:"+messageType);
        Log.d(Tag, "local notification millis seconds after adjust: " + after);
        LocalNotification localNotification = new LocalNotification(MelraTixHelper.getContext().getClass().getName());
        localNotification.code = code;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // The fire time is now plus after milliseconds. For example, after 60000 gives one minute
        // from now, and 0 gives now.
        c.add(Calendar.MILLISECOND, after);
        localNotification.notifyId = id;
        localNotification.fireDate = c.getTime();
        localNotification.repeatInterval = 0;
        localNotification.body = body;
        localNotification.pushType = pushType;
        // A null or empty title falls back to the app name.
        if (title == null || title.equals("")){
            title = MelraTixHelper.getContext().getString(R.string.app_name);
            localNotification.title = title;
        }else {
            localNotification.title = title;
        }
        localNotification.numberAnnotation = notifyCount;
        localNotification.iconResourceId = R.drawable.simple_notification_icon;
        localNotification.soundKey = soundKey;
        localNotification.vibrate = true;
        localNotification.messageType = messageType;
        localNotification.actionData = new byte[0];
        // The notification is shown or scheduled first and then persisted under its id, which lets
        // cancel(id) unpersist it later.
        getManager().notify(localNotification);
        getManager().persistNotification(localNotification);
    }

    public static void recordPushId(Context context, int pushId) {
        // Ids of 0 or below are ignored.
        if(pushId <= 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("RecordPushId", Context.MODE_PRIVATE);
        String allIds = prefs.getString("PushIds", "");
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if(allIds == null || allIds.isEmpty()) {
                editor.putString("PushIds", String.valueOf(pushId));
            } else {
                // Ids are appended with commas and duplicates are kept. Recording 5, then 7, then
                // 5 stores "5,7,5".
                editor.putString("PushIds", allIds + "," + String.valueOf(pushId));
            }

            editor.apply();
        } catch (Exception e) { }

    }
    /**
     * The same as the int overload, but only null or empty strings are skipped, so any other text
     * is stored as given.
     */
    public static void recordPushId(Context context, String pushId) {
        if(pushId == null || pushId.isEmpty()) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("RecordPushId", Context.MODE_PRIVATE);
        String allIds = prefs.getString("PushIds", "");
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if(allIds == null || allIds.isEmpty()) {
                editor.putString("PushIds", pushId);
            } else {
                editor.putString("PushIds", allIds + "," + pushId);
            }

            editor.apply();
        } catch (Exception e) { }

    }

    /**
     * Reads the list and then clears it. If 5 and 7 were recorded, the first call returns "5,7"
     * and the next returns "".
     */
    public static String getAllPushedIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RecordPushId", Context.MODE_PRIVATE);
        String allIds = prefs.getString("PushIds", "");
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) { }

        return allIds;
    }

}
