// Stand-in for a Facebook Graph request: a photo upload with an access token answers with a new post id.
package com.facebook;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphRequest {
    /** The requests that were sent. */
    public static final List<GraphRequest> executed = new CopyOnWriteArrayList<>();
    public final AccessToken accessToken;
    public final String graphPath;
    public final String caption;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, String caption, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.caption = caption;
        this.callback = callback;
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Bitmap image,
                                                     String caption, Bundle params, Callback callback) {
        // The image and params are dropped, so nothing is uploaded.
        return new GraphRequest(accessToken, graphPath, caption, callback);
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Uri photoUri,
                                                     String caption, Bundle params, Callback callback)
            throws FileNotFoundException {
        if ("file".equals(photoUri.getScheme()) && !new File(photoUri.getPath()).exists()) {
            throw new FileNotFoundException(photoUri.getPath());
        }
        return new GraphRequest(accessToken, graphPath, caption, callback);
    }

    public void executeAsync() {
        Log.d("GraphRequest", "executeAsync " + graphPath);
        executed.add(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(new GraphResponse(null, new FacebookException("An active access token must be used")));
                    return;
                }
                try {
                    String id = Long.toString(new Random().nextLong() & Long.MAX_VALUE);
                    callback.onCompleted(new GraphResponse(new JSONObject().put("id", id).put("post_id", id), null));
                } catch (JSONException e) {
                    callback.onCompleted(new GraphResponse(null, new FacebookException(e.getMessage())));
                }
            }
        });
    }
}
