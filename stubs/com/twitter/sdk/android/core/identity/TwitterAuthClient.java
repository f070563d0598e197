// Stand-in for Twitter sign-in: it starts the auth screen, whose result carries "token", "secret", "user_id"
// and "user_name"; a sign-in becomes the active session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback = null;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        // This stub starts a bare intent action, unlike the Twitter SDK, which signs in through
        // the Twitter app or a web view.
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            callback.failure(new TwitterException("Authorization failed, result code " + resultCode));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                data.getStringExtra("user_id"), data.getStringExtra("user_name"));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
