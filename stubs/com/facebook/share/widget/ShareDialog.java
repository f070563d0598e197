// Stand-in for the Facebook share dialog: it starts the share screen with the link; the result may carry "post_id".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    /**
     * Only AUTOMATIC exists in this stub; the real enum also has NATIVE, WEB and FEED.
     */
    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The mode is ignored here, while the real dialog uses it to choose how to share.
     */
    public void show(ShareLinkContent content, Mode mode) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE")
                .putExtra("link", String.valueOf(content.getContentUrl())), CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, callback,
                data -> new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
    }
}
