package com.util;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * The app's own device id, kept once made, and the device's Wi-Fi MAC address.
 */
public class GetDevice {
    private static final String PREFS_NAME = "GetDevice";
    private static final String KEY_DEVICE_ID = "device_id";

    /** The id saved earlier, "" when none was. */
    public static String readDeviceID(Context context) {
        // Stays "" until getDeviceId has saved an id.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, "");
    }

    /** Makes an id from ANDROID_ID, or a random one without it, and saves it. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The same ANDROID_ID always yields the same name-based UUID; the random fallback differs
        // on every call and overwrites the saved id.
        String deviceId = androidId == null || androidId.isEmpty()
                ? UUID.randomUUID().toString()
                : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        // apply writes in the background; readDeviceID sees the new value at once in this process.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_DEVICE_ID, deviceId).apply();
        return deviceId;
    }

    /** The hardware address of wlan0 as "aa:bb:...", "" when there is none. */
    public static String getDeviceMacAddr(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0, in any case, with a non-empty address is used.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Bytes print as two unsigned hex digits, e.g. -1 as "ff".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure while listing interfaces gives "".
            e.printStackTrace();
        }
        return "";
    }
}
