// Stand-in for the Twitter SDK core: it holds the session store.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore sInstance = null;
    private final SessionManager sessionManager = new SessionManager();

    /**
     * Unlike the SDK, this builds the core even before Twitter.initialize runs.
     */
    public static TwitterCore getInstance() {
        if (sInstance == null) {
            sInstance = new TwitterCore();
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
