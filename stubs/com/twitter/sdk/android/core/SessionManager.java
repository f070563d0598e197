// Stand-in for the Twitter session store.
package com.twitter.sdk.android.core;

public class SessionManager {
    private TwitterSession activeSession = null;

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }
}
