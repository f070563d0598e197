/*
 * Lazily created singleton that keeps a user token set through init and runs each sendRequest call
 * on a cached thread pool. Each instance also creates an OkHttp client and a JSON media type.
 */
package com.velvatro.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class ChatGptHelper
{

    private static ChatGptHelper _inst = null;
    private String mUserToken = null;
    public static ChatGptHelper getInstance() {
        if (_inst == null) {
            _inst = new ChatGptHelper();
        }
        return _inst;
    }

    /**
     * The constructor is private, so the only instance comes from getInstance.
     */
    private ChatGptHelper() {
    }

    public void init(String userToken){
        mUserToken = userToken;
    }

    public void sendRequest(final int requestType, final int EventId, final String cmdStr, final String retUrl, final boolean isDebug){
        // ThreadPool is declared below, but as an instance field initializer it is already set
        // before any method runs.
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    private final MediaType JSON = MediaType.get("application/json");

    private final OkHttpClient client = new OkHttpClient();

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent sendRequest
     * calls do not wait behind each other.
     */
    private final ExecutorService ThreadPool = Executors.newCachedThreadPool();

    private void invokeJS(final int requestType, final int EventId, final String cmdStr, final String retUrl, final boolean isDebug) {
    }
}
