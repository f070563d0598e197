/*
 * Opens the share dialog for a url from the given activity, with AUTOMATIC letting the dialog
 * choose how to show itself. The single instance holds no state.
 */
package com.velvatro.helper;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a link through the Facebook share dialog.
 */
public final class FacebookShareWrapper {
    public static final FacebookShareWrapper INSTANCE = new FacebookShareWrapper();

    private FacebookShareWrapper() {
    }

    public void shareLink(Activity activity, String url) {
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        new ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC);
    }
}
