// Stand-in for Google sign-in options: the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>());
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(Arrays.asList(new Scope("https://www.googleapis.com/auth/games_lite")));

    private final List<Scope> scopes;

    private GoogleSignInOptions(List<Scope> scopes) {
        this.scopes = scopes;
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

        public Builder(GoogleSignInOptions base) {
            scopes = new ArrayList<>(base.scopes);
        }

        /**
         * These four request methods do nothing in this stub, while the real builder records each
         * request so that sign-in returns an id token, id, profile or email.
         */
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
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
