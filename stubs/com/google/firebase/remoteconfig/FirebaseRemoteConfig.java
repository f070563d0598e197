// Stand-in for Firebase Remote Config: there is no server, so a fetch completes and the XML defaults are the active values.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance = null;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    public int fetchCount = 0;

    public static FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Reads a defaultsMap XML resource: entry elements holding a key and a value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
            return new Task<>(null, null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        fetchCount++;
        Log.d("FirebaseRemoteConfig", "fetchAndActivate " + defaults);
        active.putAll(defaults);
        // Always true in this stub; the real call gives true only when newly fetched values were
        // activated.
        return new Task<>(true, null);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, counts as true here; the real getBoolean also accepts values
        // such as 1, yes and on.
        return Boolean.parseBoolean(active.get(key));
    }
}
