// Stand-in for Google sign-in options: the scopes and account fields a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(Arrays.asList(new Scope("https://www.googleapis.com/auth/games_lite")), false);

    private final List<Scope> scopes;
    final boolean requestEmail;

    private GoogleSignInOptions(List<Scope> scopes, boolean requestEmail) {
        this.scopes = scopes;
        this.requestEmail = requestEmail;
    }

    String[] scopes() {
        String[] names = new String[scopes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = scopes.get(i).toString();
        }
        return names;
    }

    public static final class Builder {
        private final List<Scope> scopes;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions base) {
            scopes = new ArrayList<>(base.scopes);
            requestEmail = base.requestEmail;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, requestEmail);
        }
    }
}
