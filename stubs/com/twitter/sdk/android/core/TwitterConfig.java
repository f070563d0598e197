// Stand-in for the Twitter SDK configuration.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public final TwitterAuthConfig authConfig;
    public final boolean debug;

    private TwitterConfig(TwitterAuthConfig authConfig, boolean debug) {
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
        }

        /**
         * The logger is ignored in this stub, unlike the Twitter SDK, which logs through it.
         */
        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig config) {
            authConfig = config;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(authConfig, debug);
        }
    }
}
