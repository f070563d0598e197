// Stand-in for the advertising-id client: without Play services it throws, as on a device without them,
// unless an id was set on it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static volatile String advertisingId = null;

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Unlike Play services, this allows main-thread calls.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (advertisingId == null) {
            throw new IOException("Google Play services not available");
        }
        return new Info(advertisingId);
    }
}
