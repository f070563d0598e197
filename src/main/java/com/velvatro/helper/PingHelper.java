/*
 * Picks a server line and a download source for the Cocos game, and hands each result to
 * RGCocosCallbackHelper. startLineTest starts one thread per host to request the server-list path.
 * The first HTTP 200 wins through SetFastLineHost, and failures count lineNum down to a fallback
 * on the first host. cdnDownloadBenchmark queues one DownloadRunnable per URL and runs them one at
 * a time. Each download reports its speed to runNextTaskIfExists, which keeps the best and starts
 * the next task. When the queue is empty, the fastest URL goes out through SetFastDonwloadURL. The
 * line test keeps its state in static fields; the benchmark keeps its state in instance fields
 * guarded by the _taskQueue lock.
 */
package com.velvatro.helper;

import android.util.Log;

import com.cocos.helper.RGCocosCallbackHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class PingHelper {


    public static final String Tag = "PingHelper";


    private static  String backUpLine = "";
    /**
     * An empty string means no line has won the current round yet. Only the first thread to see it
     * empty under the class lock fills it.
     */
    private static  String serverListHost = "";
    /**
     * Starts at the number of lines in the round and drops by one for each line that fails. It
     * reaches zero only when every line has failed.
     */
    private static  int lineNum = 0;

    // 单例
    private static  PingHelper _instance;


    /**
     * Built on the first benchmark and then shared by every DownloadRunnable in later runs.
     */
    private OkHttpClient _httpClient = null;
    /**
     * The queue, the running flag and the two best-result fields are read and written only while
     * holding the lock on this queue.
     */
    private Queue<Runnable> _taskQueue = new LinkedList<>();
    private boolean _hasRunningTask = false;
    /**
     * Starting at -1 lets even a failed download's 0 win. If every URL fails, the first URL
     * requested becomes the result, because later zeros tie with it and do not replace it.
     */
    private float _maxDownloadSpeed = -1;
    private String _fastestURL = null;


    private PingHelper() {}

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static PingHelper getInstance() {
        if (_instance == null) {
            _instance = new PingHelper();
        }
        return _instance;
    }


    /*----------------------------------对外接口----------------------------------*/



    public void startLineTest(String namesStr){
        // Clearing the winner lets the first 200 reply of this round take it, even if an earlier
        // round already set a host.
        serverListHost = "";
        try {
            JSONArray jsonArray = new JSONArray(namesStr);
            // lineNum is set before the empty check. An empty list therefore leaves lineNum at 0,
            // starts no threads and sends no callback.
            lineNum = jsonArray.length();
            if(jsonArray.length() <= 0){
                return;
            }
            backUpLine = jsonArray.get(0).toString();
            for (int i=0; i < jsonArray.length(); i++) {
                testLine(jsonArray.get(i).toString().replace("https://", ""));
            }
        } catch (JSONException e) {
            Log.e(Tag, e.getLocalizedMessage());
            // When parsing fails, this call has not changed backUpLine, so the host reported is
            // whatever an earlier call stored there.
            serverListHost = backUpLine;
            RGCocosCallbackHelper.SetFastLineHost(serverListHost);
        }
    }

    /**
     * Runs on a new thread. The first 200 reply takes serverListHost under the class lock; lineNum
     * is read and written from several threads with no lock.
     */
    private static void testLine(final String lineHost){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try{
                    URL url = new URL("https://"+ lineHost + "/appServerListServlet");
                    connection =(HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                    int code = connection.getResponseCode();
                    // Only 200 counts as success. Any other code is handled like a failed line.
                    if(code == HttpURLConnection.HTTP_OK){
                        Log.e(Tag, "HttpURLConnection.HTTP_OK!!!" + lineHost);
                        // The class lock stops two threads that both got 200 from each setting the
                        // host and firing the callback.
                        synchronized (PingHelper.class) {
                            if (serverListHost.equals("")){
                                Log.e(Tag, "SetFastLineHost!!!" + lineHost);
                                serverListHost = lineHost;
                                RGCocosCallbackHelper.SetFastLineHost(serverListHost);
                            }
                        }
                    }
                    else{
                        Log.e(Tag, "HttpURLConnection.IP:" + lineHost +" Error=" + code);
                        // A timeout or DNS error lowers lineNum in the catch block instead, so the
                        // fallback fires when no line replies with 200.
                        lineNum --;

                    }
                    // The first getter that throws skips the remaining closes. The empty catch
                    // still lets disconnect run afterwards.
                    try {
                        if (connection.getInputStream() != null) {
                            connection.getInputStream().close();
                        }
                        if (connection.getOutputStream() != null) {
                            connection.getOutputStream().close();
                        }
                        if (connection.getErrorStream() != null) {
                            connection.getErrorStream().close();
                        }
                    } catch (IOException e1) {
                    }
                    connection.disconnect();
                    // already closed, nothing left for the finally block
                    connection = null;

                }catch(Exception e){
                    // Covers failures before a status arrives, such as a bad URL, a timeout or an
                    // unresolved host.
                    e.printStackTrace();
                    lineNum --;
                } finally {
                    // The connection is still set here only when an exception came after
                    // openConnection, because the normal path sets it to null.
                    if (connection != null) {
                        try {
                            if (connection.getInputStream() != null) {
                                connection.getInputStream().close();
                            }
                            if (connection.getOutputStream() != null) {
                                connection.getOutputStream().close();
                            }
                            if (connection.getErrorStream() != null) {
                                connection.getErrorStream().close();
                            }
                        } catch (IOException e) {
                        }
                        connection.disconnect();
                    }
                }
                // This check runs after every reply or failure, including HTTP 200. Once the
                // failures bring lineNum to zero, a later 200 reply also overwrites the winner
                // with backUpLine.
                if (lineNum <= 0) {
                    Log.e(Tag, "No Line Useful!!!");
                    serverListHost = backUpLine;
                    RGCocosCallbackHelper.SetFastLineHost(serverListHost);
                }
            }
        }).start();
    }

    /**
     * @function 下载带宽测试,直接测试并选出下载最快的链接,结果会通过回调接口返回
     */
    public void cdnDownloadBenchmark(String protocol, String namesStr, String md5NameStr) {

        // A benchmark already running makes this call return at once. The flag is released only
        // under the lock in runNextTaskIfExists, so no call slips in between tasks.
        synchronized (_taskQueue) {
            if (_hasRunningTask) {
                return;
            }
            // The best result is reset only when no benchmark is running, so an ignored call
            // cannot wipe a run in progress.
            _maxDownloadSpeed = -1;
            _fastestURL = null;
        }
        // The client follows both plain and SSL redirects, so a redirected test file is timed at
        // its final location.
        if (_httpClient == null) {
            _httpClient = new OkHttpClient()
                    .newBuilder()
                    .followRedirects(true) // 允许重定向
                    .followSslRedirects(true)// 允许ssl重定向
                    .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2)))
                    .build();
        }

        String[] namesArray = null;
        int arrayLen = 0;
        try {
            JSONArray jsonArray = new JSONArray(namesStr);
            arrayLen = jsonArray.length();
            if (arrayLen > 0) {
                namesArray = new String[arrayLen];
                for (int i=0; i< arrayLen; ++i) {
                    namesArray[i] = jsonArray.getString(i);
                }
            }
        } catch (JSONException e) {
            Log.e(Tag, e.getLocalizedMessage());
            // With bad JSON or an empty list, nothing is queued and this call never triggers
            // SetFastDonwloadURL.
            arrayLen = 0;
        }

        if (arrayLen > 0) {

            // Queued tasks run strictly one after another, so no two benchmark downloads are timed
            // at the same time.
            for (int i=0; i< arrayLen; ++i) {
                String anURL = namesArray[i];
                DownloadRunnable downloadRunnable = new DownloadRunnable(protocol, anURL, md5NameStr, _httpClient, this);
                enqueueTask(downloadRunnable);
            }
        }

    }


    /**
     * Posts the task at once when none is running, and otherwise appends it to the queue. With no
     * activity, a task that could have started is neither posted nor queued.
     */
    private void enqueueTask(Runnable runnable) {
        synchronized (_taskQueue) {
            if (_hasRunningTask == false) {
                if (Cocos2dxHelper.getActivity() != null ) {
                    // run() on the UI thread only builds the request and enqueues an asynchronous
                    // OkHttp call. The download itself happens on OkHttp's threads.
                    Cocos2dxHelper.getActivity().runOnUiThread(runnable);
                    _hasRunningTask = true;
                }
            }
            else {
                _taskQueue.add(runnable);
            }
        }
    }

    /**
     * Keeps the best speed seen, then starts the next queued task. When the queue is empty, it
     * reports the fastest URL, which may be null if nothing was measured.
     */
    private void runNextTaskIfExists(float speed, String urlRequested) {
        synchronized (_taskQueue) {
            _hasRunningTask = false;
            // The test is strictly greater, so a tie keeps the earlier URL. For example, speeds 5,
            // 8, 8 leave the second URL as the fastest.
            if (speed > _maxDownloadSpeed) {
                _maxDownloadSpeed = speed;
                _fastestURL = urlRequested;
            }
            // The finished task's flag was cleared above; otherwise the queue would never drain.
            if (_hasRunningTask == false) {
                if (_taskQueue.size() > 0) {
                    Runnable runnable = _taskQueue.poll();

                    // If the activity is gone, the polled task is dropped and the flag stays
                    // false. Nothing further starts or reports from this path.
                    if (Cocos2dxHelper.getActivity() != null ) {
                        Cocos2dxHelper.getActivity().runOnUiThread(runnable);
                        _hasRunningTask = true;
                    }
                }
                else {
                    // 任务队列执行完，告诉Cocos下载速度最大的URL
                    RGCocosCallbackHelper.SetFastDonwloadURL(_fastestURL);
                }
            }
        }
    }


    /**
     * Downloads one URL, times it and reports to its helper's runNextTaskIfExists. Each outcome
     * makes exactly one call: a failure, a bad status, a read error or a full read.
     */
    static class DownloadRunnable implements Runnable {

        private String protocol;
        private String url;
        private String suffix;
        private OkHttpClient client;
        private PingHelper helper;
        DownloadRunnable(String protocol, String url, String suffix, OkHttpClient client, PingHelper helper) {
            this.protocol = protocol;
            this.url = url;
            this.suffix = suffix;
            this.client = client;
            this.helper = helper;
        }

        @Override
        public void run() {

            // The three parts are joined with no separator added. The result is reported under url
            // alone, without protocol or suffix.
            String urlTestDownload = protocol + url + suffix;
            Request request = new Request.Builder()
                    .url(urlTestDownload)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure counts as speed 0 and still moves the queue on.
                    helper.runNextTaskIfExists(0, url);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    byte[] readBuf = new byte[4096];
                    InputStream dbgIS = null;

                    // Status codes 200 through 206 are accepted. A 304 or a 404, for example,
                    // reports speed 0.
                    if (response.code() < 200 || response.code() > 206) {
                        Log.i(Tag, "download complete " + urlTestDownload + " speed 0.0 B/s");
                        response.close();
                        helper.runNextTaskIfExists(0, url);
                        return;
                    }

                    long compressedSize = 0;
                    long finishedNanos;
                    try {

                        // Timing starts after the response headers have arrived, so it measures
                        // only the body transfer.
                        long startNanos = System.nanoTime();

                        if (response.body() != null) {
                            dbgIS = response.body().byteStream();
                        }

                        if (dbgIS != null) {
                            int readCount = -1;
                            // The bytes are counted and thrown away, 4096 at most per read.
                            while ((readCount = dbgIS.read(readBuf)) != -1) {
                                compressedSize += readCount;
                            }
                        }


                        // Nanoseconds, so even a tiny body takes a measurable time.
                        finishedNanos = System.nanoTime() - startNanos;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        if (dbgIS != null) {
                            try {
                                dbgIS.close();
                            } catch (IOException e1) {
                                Log.e(Tag, e1.toString());
                            }
                        }

                        Log.i(Tag, "download complete " + urlTestDownload + " speed 0.0 B/s");
                        helper.runNextTaskIfExists(0, url);
                        return;
                    }
                    catch (Throwable t) {
                        if (dbgIS != null) {
                            try {
                                dbgIS.close();
                            } catch (IOException e1) {
                                Log.e(Tag, e1.toString());
                            }
                        }

                        Log.i(Tag, "download complete " + urlTestDownload + " speed 0.0 B/s");
                        helper.runNextTaskIfExists(0, url);
                        // The queue moves on before the error is rethrown, so a later task is not
                        // held up.
                        throw t;
                    }

                    float fCompressedSize = compressedSize;
                    // Converts nanoseconds to seconds; for example, 500,000,000 ns becomes 0.5 s.
                    float durationSec = finishedNanos * 1e-9f;
                    // Example: 2,000,000 bytes in 500 ms gives 2e6 / 0.5 = 4,000,000 B/s.
                    float speed = fCompressedSize/durationSec;



                    if (dbgIS != null) {
                        try {
                            dbgIS.close();
                        } catch (IOException e) {
                            Log.e(Tag, e.toString());
                        }
                    }

                    Log.i(Tag, "download complete " + urlTestDownload + " speed " + speed + " B/s");
                    // The measured speed is passed on, and the closing above does not change it.
                    helper.runNextTaskIfExists(speed, url);

                }
            });
        }
    }

    /**
     * Returns false on every call.
     */
    public boolean isInChina(){
        return false;
    }

}
