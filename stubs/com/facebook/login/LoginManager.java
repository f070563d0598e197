// Stand-in for Facebook login: it starts the login screen, whose result carries "access_token" and "user_id";
// a login makes them the current access token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance = null;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, callback,
                data -> {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                    AccessToken.setCurrentAccessToken(token);
                    // The profile here carries only the user id; the SDK fetches the rest of the
                    // profile from the Graph API.
                    Profile.setCurrentProfile(new Profile(token.getUserId()));
                    return new LoginResult(token);
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }
}
