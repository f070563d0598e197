// Stand-in for Adjust's configuration (attribution service): the settings are kept.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    boolean sendInBackground = false;

    /**
     * The context is ignored here, unlike Adjust's config, which keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setSendInBackground(boolean send) {
        sendInBackground = send;
    }
}
