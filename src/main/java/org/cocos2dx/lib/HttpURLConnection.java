/*
 * Offers a java.net.HttpURLConnection-style API on OkHttp. The setters only record timeouts,
 * method, TLS settings, headers and body, so they must be called before connect. connect derives a
 * client when a timeout or socket factory is set, builds the request and runs it synchronously on
 * the calling thread. The response getters read the stored Response and return null or 0 before
 * connect or after disconnect, and disconnect cancels the call and closes the response.
 */
package org.cocos2dx.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class HttpURLConnection {

    private HttpUrl _url = null;
    /**
     * -1 means unset and keeps the client's default; 0 is passed on, which OkHttp treats as no
     * timeout.
     */
    private int _connectTimout = -1;
    private int _readTimeout = -1;
    private String _method = null;
    private SSLSocketFactory _sf = null;
    private X509TrustManager _trustManger = null;
    /**
     * Flat list of alternating key and value, with keys at even indices; duplicate keys are kept
     * and all sent.
     */
    private ArrayList<String> _headerList = null;
    private Response _response = null;
    private byte[] _requestBodyBA = null;
    private Call _call = null;
    
    private OkHttpClient _client;

    public HttpURLConnection(OkHttpClient client, String url) {
        _client = client;
        _url = HttpUrl.get(url);
    }

    public HttpUrl getURL() {
        return _url;
    }

    public void setConnectTimeout(int ms) {
        _connectTimout = ms;
    }

     public void setReadTimeout(int ms) {
        _readTimeout = ms;
    }

    public void setRequestMethod(String method) {
        _method = method;
    }

    public void setSSLSocketFactory(SSLSocketFactory sf, X509TrustManager trustManger) {
        _sf = sf;
        _trustManger = trustManger;
    }

    public void setRequestProperty(String key, String value) {
        if (_headerList == null) {
            _headerList = new ArrayList<>();
        }
        _headerList.add(key);
        _headerList.add(value);
    }

    public void setRequestBody(byte[] ba) {
        _requestBodyBA = ba;
    }

    public void connect() throws IOException {
        // newBuilder keeps the original client's pool and dispatcher; the derived client replaces
        // _client, so later connects reuse it.
        if (_connectTimout >= 0 || _readTimeout >= 0 || _sf != null) {
            OkHttpClient.Builder builder = _client.newBuilder();
            if (_connectTimout >= 0) {
                builder.connectTimeout(_connectTimout, TimeUnit.MILLISECONDS);
            }
            if (_readTimeout >= 0) {
                builder.readTimeout(_readTimeout, TimeUnit.MILLISECONDS);
            }

            if (_sf != null) {
                builder.sslSocketFactory(_sf, _trustManger);
            }
            _client = builder.build();
        }

        Request.Builder builder = new Request.Builder().url(_url);
        // With neither a method nor headers, the request is the builder's default GET.
        if (_method != null || _headerList != null) //has method or contain header
        {
            MediaType mediaType = null;
            if (_headerList != null) {
                int sz = _headerList.size();
                for (int i=0;i<sz;i+=2) {
                    String key = _headerList.get(i);
                    String value = _headerList.get(i+1);
                    builder.addHeader(key, value);
                    // Case-insensitive match; if Content-Type appears more than once, the last one
                    // sets the media type. MediaType.get throws on a malformed value.
                    if(key.toLowerCase().compareTo("content-type") == 0) {
                        mediaType = MediaType.get(value.trim());
                    }
                }
            }

            if (_method != null) {
                RequestBody body = null;
                // A body is sent when there are bytes and either a Content-Type or a method that
                // needs a body, such as POST. It is dropped after use, so a second connect sends
                // none.
                if(_requestBodyBA!=null && (mediaType!=null || HttpMethod.requiresRequestBody(_method))) {
                    // A null mediaType yields a body without a content type.
                    body = RequestBody.create(mediaType, _requestBodyBA);
                    _requestBodyBA = null;
                }
                // OkHttp rejects a method that requires a body, such as POST, when body is null,
                // and rejects GET or HEAD when a body is given.
                builder.method(_method, body);
            }
        }

        Request request = builder.build();
        _call = _client.newCall(request);
        // Blocks until headers arrive and throws IOException on network failure; non-2xx statuses
        // still produce a response.
        _response = _call.execute();
    }


    public Map<String, List<String>> getResponseHeaders() {
        if (_response != null) {
            return _response.headers().toMultimap();
        }
        return null;
    }

    public String getResponseHeaderByKey(String key) {
        if (_response != null) {
            return _response.header(key);
        }
        return null;
    }

    /**
     * Reads the whole body into memory; OkHttp lets a response body be consumed only once.
     */
    public byte[] getReponseContent() throws IOException {
        if (_response != null) {
            return _response.body().bytes();
        }
        return null;
    }

    public int getResponseCode() {
        if (_response != null) {
            return _response.code();
        }
        return 0;
    }

    public String getResponseMessage() {
        if (_response != null) {
            return _response.message();
        }
        return null;
    }

    /**
     * Cancels any running call before closing the response; both fields are nulled, so a repeat
     * call does nothing.
     */
    public void disconnect() {
        if(_call!=null) {
            _call.cancel();
            _call = null;
        }

        if (_response != null) {
            _response.close();
            _response = null;
        }
    }
}
