// Stand-in for the Facebook SDK (sign-in and sharing service, not rebuilt). The real SDK initializes itself
// when the process starts, so it is always initialized here.
package com.facebook;

public class FacebookSdk {
    public static boolean isInitialized() {
        return true;
    }
}
