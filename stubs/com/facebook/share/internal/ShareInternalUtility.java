// Stand-in for the Facebook SDK's share result helpers.
package com.facebook.share.internal;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;

public class ShareInternalUtility {
    public static void invokeCallbackWithResults(FacebookCallback<Sharer.Result> callback, String postId, GraphResponse response) {
        if (response != null && response.getError() != null) {
            callback.onError(response.getError());
        } else {
            callback.onSuccess(new Sharer.Result(postId));
        }
    }

    public static void invokeCallbackWithException(FacebookCallback<Sharer.Result> callback, Exception exception) {
        callback.onError(new FacebookException(exception.getMessage()));
    }
}
