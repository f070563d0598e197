// Stand-in for Google sign-in (a sign-in service, not rebuilt): no account is cached; the sign-in screen's
// result intent carries the account (extras "id", "idToken", "displayName", "email", "scopes") or a "status" code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The status of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInAccount getLastSignedInAccount(Activity activity) {
        return null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("status", SIGN_IN_CANCELLED);
            return new Task<>(null, new ApiException(status));
        }
        return new Task<>(new GoogleSignInAccount(data), null);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope scope) {
        return account != null && account.grantedScopes.contains(scope);
    }
}
