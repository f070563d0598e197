// Stand-in for a signed-in Google account, read from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;
    private final String email;
    final Set<Scope> grantedScopes = new HashSet<>();

    GoogleSignInAccount(Intent data) {
        id = data.getStringExtra("id");
        idToken = data.getStringExtra("idToken");
        displayName = data.getStringExtra("displayName");
        email = data.getStringExtra("email");
        String[] scopes = data.getStringArrayExtra("scopes");
        if (scopes != null) {
            for (String scope : scopes) {
                grantedScopes.add(new Scope(scope));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    /**
     * Always false in this stub; the real account checks its token's expiry time.
     */
    public boolean isExpired() {
        return false;
    }
}
