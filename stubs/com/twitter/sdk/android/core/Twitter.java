// Stand-in for the Twitter SDK (sign-in service, not rebuilt): it keeps the configuration it was started with.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    public static TwitterConfig config = null;

    public static void initialize(TwitterConfig twitterConfig) {
        Log.d("Twitter", "initialize");
        config = twitterConfig;
    }
}
