// Stand-in for a Facebook profile; setting the current one tells the profile trackers.
package com.facebook;

public class Profile {
    private static Profile sCurrent = null;
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrent;
        sCurrent = profile;
        ProfileTracker.notifyChanged(old, profile);
    }
}
