/*
 * Each startCheckNet call starts its own thread. That thread writes three steps into one text log,
 * in order: the active network's transport, the DNS addresses of the url's host, and the status
 * code and time of an HTTP request. It then hands the log to the game's callback helper from that
 * thread. A failing step logs its exception, and the next step still runs.
 */
package com.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.cocos.helper.RGCocosCallbackHelper;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Checks the network for a url off the main thread - its type, the DNS answer for its host and an HTTP
 * request to it - and reports the log to the game.
 */
public class NetEnvChecker {
    private static final int TIMEOUT_MS = 10000;
    private final Context context;

    public NetEnvChecker(Context context) {
        // Keeps the application context, so the checker does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public void startCheckNet(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder log = new StringBuilder();
                log.append("network: ").append(networkType()).append('\n');
                String host = Uri.parse(url).getHost();
                try {
                    StringBuilder addresses = new StringBuilder();
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        addresses.append(addresses.length() > 0 ? "," : "").append(address.getHostAddress());
                    }
                    log.append("dns ").append(host).append(": ").append(addresses).append('\n');
                } catch (Exception e) {
                    log.append("dns ").append(host).append(" failed: ").append(e).append('\n');
                }
                // Timing starts before the connection is opened, so the figure covers connecting
                // as well as waiting for the response.
                long start = System.currentTimeMillis();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // getResponseCode connects and waits for the headers, bounded by the 10-second
                    // connect and read timeouts.
                    int code = connection.getResponseCode();
                    log.append("http ").append(url).append(": ").append(code)
                            .append(" in ").append(System.currentTimeMillis() - start).append("ms\n");
                } catch (Exception e) {
                    log.append("http ").append(url).append(" failed: ").append(e).append('\n');
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                RGCocosCallbackHelper.ReportNetLog(log.toString());
            }
        }).start();
    }

    private String networkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as "none". Wi-Fi wins over
        // cellular when a network has both.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other";
    }
}
