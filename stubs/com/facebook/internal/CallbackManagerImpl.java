// Stand-in for the Facebook SDK's callback manager: RESULT_CANCELED is a cancel, RESULT_OK without an
// "error" extra a success, anything else an error.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final int GAME_REQUEST_CODE = 64208;

    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private final Map<Integer, Handler<?>> handlers = new HashMap<>();

    private static class Handler<RESULT> {
        final FacebookCallback<RESULT> callback;
        final ResultReader<RESULT> reader;

        Handler(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void handle(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra("error");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && error == null) {
                callback.onSuccess(reader.read(data));
            } else {
                callback.onError(new FacebookException(error == null ? "result code " + resultCode : error));
            }
        }
    }

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        handlers.put(requestCode, new Handler<>(callback, reader));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.handle(resultCode, data);
        return true;
    }
}
