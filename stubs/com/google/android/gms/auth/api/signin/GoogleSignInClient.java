// Stand-in for the Google sign-in client: the sign-in screen is an intent; silent sign-in fails as no account is cached.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The status of a sign-in that needs the user. */
    private static final int SIGN_IN_REQUIRED = 4;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("scopes", options.scopes());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(null, new ApiException(SIGN_IN_REQUIRED));
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
