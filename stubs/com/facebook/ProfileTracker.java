// Stand-in for the Facebook profile tracker.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing is tracked until startTracking() is called; the SDK's tracker starts tracking in its
 * constructor.
 */
public abstract class ProfileTracker {
    static final List<ProfileTracker> tracking = new CopyOnWriteArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!tracking.contains(this)) {
            tracking.add(this);
        }
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : tracking) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
