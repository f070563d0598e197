/*
 * A plain holder whose public fields callers fill before handing it to the notification manager.
 * writeTo and fromIntent carry part of it through intent extras and back.
 */
package com.velvatro.push;

import android.content.Intent;

import java.util.Date;

/**
 * One local notification: what it shows, when it fires, and what its tap hands back to the app.
 */
public class LocalNotification {
    /**
     * Prefixes every extra key, so they do not clash with other extras on the same intent.
     */
    static final String EXTRA_PREFIX = "com.velvatro.push.";

    public String activityClassName;
    public String code;
    public int notifyId;
    public Date fireDate;
    public int repeatInterval;
    public String title;
    public String body;
    public String pushType;
    public int numberAnnotation;
    public int iconResourceId;
    public String soundKey;
    public boolean vibrate;
    public int messageType;
    public byte[] actionData;

    public LocalNotification(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    /** Puts what showing the notification needs into an intent, from which fromIntent reads it back. */
    void writeTo(Intent intent) {
        // Only the fields needed to show it travel. activityClassName, fireDate, repeatInterval,
        // pushType and soundKey stay behind, so a rebuilt notification has them null or 0.
        intent.putExtra(EXTRA_PREFIX + "code", code)
                .putExtra(EXTRA_PREFIX + "id", notifyId)
                .putExtra(EXTRA_PREFIX + "title", title)
                .putExtra(EXTRA_PREFIX + "body", body)
                .putExtra(EXTRA_PREFIX + "number", numberAnnotation)
                .putExtra(EXTRA_PREFIX + "icon", iconResourceId)
                .putExtra(EXTRA_PREFIX + "vibrate", vibrate)
                .putExtra(EXTRA_PREFIX + "messageType", messageType)
                .putExtra(EXTRA_PREFIX + "actionData", actionData);
    }

    static LocalNotification fromIntent(Intent intent) {
        // Missing extras fall back to null, 0 or false, the same defaults a newly built object
        // has.
        LocalNotification n = new LocalNotification(null);
        n.code = intent.getStringExtra(EXTRA_PREFIX + "code");
        n.notifyId = intent.getIntExtra(EXTRA_PREFIX + "id", 0);
        n.title = intent.getStringExtra(EXTRA_PREFIX + "title");
        n.body = intent.getStringExtra(EXTRA_PREFIX + "body");
        n.numberAnnotation = intent.getIntExtra(EXTRA_PREFIX + "number", 0);
        n.iconResourceId = intent.getIntExtra(EXTRA_PREFIX + "icon", 0);
        n.vibrate = intent.getBooleanExtra(EXTRA_PREFIX + "vibrate", false);
        n.messageType = intent.getIntExtra(EXTRA_PREFIX + "messageType", 0);
        n.actionData = intent.getByteArrayExtra(EXTRA_PREFIX + "actionData");
        return n;
    }
}
