// Stand-in for the engine's HTTP entry that its XMLHttpRequest uses; it drives the project's HttpURLConnection.
package org.cocos2dx.lib;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class Cocos2dxHttpURLConnection {
    public static Cocos2dxHelper.APMFactory apmFactory = null;
    private static final OkHttpClient sClient = new OkHttpClient();

    public static HttpURLConnection createHttpURLConnection(String url) {
        return new HttpURLConnection(sClient, url);
    }

    /** Sends the request and reads the body; with an APM factory set, both run inside a trace named traceName. */
    public static byte[] sendRequest(HttpURLConnection connection, String method, String traceName) throws IOException {
        Cocos2dxHelper.APM apm = apmFactory == null ? null : apmFactory.createAPM(traceName);
        if (apm != null) {
            apm.start();
            apm.putArribute("method", method);
        }
        try {
            connection.setRequestMethod(method);
            connection.connect();
            byte[] body = connection.getReponseContent();
            if (apm != null) {
                apm.putMetric("response_code", connection.getResponseCode());
                apm.putMetric("response_size", body == null ? 0 : body.length);
            }
            return body;
        } finally {
            if (apm != null) {
                apm.stop();
            }
        }
    }
}
