// Stand-in for a Facebook access token; the current one is the one the last login gave.
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent = null;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Never expires here.
     */
    public boolean isExpired() {
        return false;
    }
}
