// Stand-in for the Facebook game request dialog: it starts the request screen; the result carries "request_id".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private final Activity activity;

    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST_CODE, callback,
                data -> new Result(data == null ? null : data.getStringExtra("request_id")));
    }

    public void show(GameRequestContent content) {
        // Only the message is passed on; the stub drops the other request fields that the real
        // dialog sends.
        activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage()), CallbackManagerImpl.GAME_REQUEST_CODE);
    }
}
