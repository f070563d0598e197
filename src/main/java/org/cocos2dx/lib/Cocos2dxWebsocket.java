/*
 * Bridges an OkHttp WebSocket to native code keyed by an integer id. Create builds the listener,
 * records the start time and opens the socket on a client shared by every instance. Each listener
 * callback forwards its event to a native method with the id, and messages also carry the compress
 * flag and a millisecond timestamp. Binary frames are copied into a reused direct ByteBuffer.
 * send, close, cancel and queueSize do nothing until the socket has been assigned.
 */
package org.cocos2dx.lib;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.connection.StreamAllocation;

import okio.ByteString;

public class Cocos2dxWebsocket extends WebSocketListener {
    private int _id;
    private boolean _useCustomCompress;
    /**
     * One client for all sockets, so they share its connection pool and dispatcher threads.
     */
    private static OkHttpClient _sharedClient = new OkHttpClient.Builder()
            .build();
    private WebSocket _webSocket = null;
    /**
     * Created on the first binary message and reused after that; it only grows, to fit the largest
     * frame so far.
     */
    private ByteBufferOutputStream _receiveStream = null;
    private long _startConnectTime = 0;

    public Cocos2dxWebsocket(int id, boolean useCustomCompress) {
        _id = id;
        _useCustomCompress = useCustomCompress;
    }

    native void nativeOnClosed(int id, int code, String reason);
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        nativeOnClosed(_id, code, reason);
    }

    native void nativeOnFailure(int id, String message);
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        String msg = t.getMessage();
        // Uses the throwable's text when present, otherwise the response's status message,
        // otherwise an empty string.
        if(msg==null || msg.isEmpty()) {
            if(response!=null) {
                msg = response.message();
            }
            else {
                msg = "";
            }
        }
        nativeOnFailure(_id, msg);
    }

    native void nativeOnClosing(int id, int code, String reason);
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        nativeOnClosing(_id, code, reason);
    }

    native void nativeOnMessage(int id, boolean customCompress, String text, long timestamp);
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        nativeOnMessage(_id, _useCustomCompress, text, System.currentTimeMillis());
    }

    native void nativeOnMessageB(int id, boolean customCompress, ByteBuffer buffer, int sz, long timestamp);
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if(_receiveStream==null) {
            // A direct buffer is used so native code can reach the bytes without a Java array
            // copy; it starts at exactly the frame size.
            _receiveStream = new ByteBufferOutputStream(ByteBuffer.allocateDirect(bytes.size()), true);
        }
        else {
            // Clears position to 0 and grows the buffer only if this frame is larger than its
            // capacity.
            _receiveStream.reset(bytes.size());
        }
        try {
            bytes.write(_receiveStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The buffer's position is not rewound, so native reads the first sz bytes from the start;
        // the buffer is overwritten by the next binary frame.
        nativeOnMessageB(_id, _useCustomCompress, _receiveStream.getWrappedBuffer(), bytes.size(), System.currentTimeMillis());
    }

    native void nativeOnOpen(int id, long connectSpendMS, String remoteIP);
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        String remoteAddress = null;
        // Reads the socket's private call field and invokes its streamAllocation method to get the
        // route's remote IP.
        try {
            //_ws.call
            Field call = webSocket.getClass().getDeclaredField("call");
            call.setAccessible(true);
            Object call_obj = call.get(webSocket);

            // _ws.call.streamAllocation
            Method getStreamAllocation = call_obj.getClass().getDeclaredMethod("streamAllocation");
            getStreamAllocation.setAccessible(true);
            StreamAllocation streamAllocation = (StreamAllocation) getStreamAllocation.invoke(call_obj);

            remoteAddress = streamAllocation.route().socketAddress().getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection, cast or null failure reports an empty address instead of aborting
            // onOpen.
            remoteAddress = "";
        }

        // _startConnectTime is set in Create just before newWebSocket, so this time covers the
        // whole connect.
        long connectSpendNS = System.nanoTime() - _startConnectTime;
        // Truncates to whole milliseconds, so 1,999,999 ns becomes 1 ms.
        long connectSpendMS = TimeUnit.MILLISECONDS.convert(connectSpendNS, TimeUnit.NANOSECONDS);
        nativeOnOpen(_id, connectSpendMS, remoteAddress);
    }

    public void send(String str) {
        if(_webSocket!=null) {
            _webSocket.send(str);
        }
    }

    public void send(byte[] data) {
        if(_webSocket!=null) {
            // Wraps the entire array as one binary frame.
            _webSocket.send(ByteString.of(data, 0, data.length));
        }
    }

    public void cancel() {
        if(_webSocket!=null) {
            _webSocket.cancel();
        }
    }

    public void close(int code, String reason) {
        if(_webSocket!=null) {
            _webSocket.close(code, reason);
        }
    }

    /**
     * Bytes queued for sending but not yet transmitted; 0 before the socket exists.
     */
    public long queueSize() {
        if(_webSocket!=null) {
            return _webSocket.queueSize();
        }
        return 0;
    }

    /**
     * The id is echoed back in every native callback so native code can find its socket.
     */
    public static Cocos2dxWebsocket Create(int id, String url, boolean useCustomCompress)
    {
        Cocos2dxWebsocket ws = new Cocos2dxWebsocket(id, useCustomCompress);
        Request request = new Request.Builder().url(url).build();
        // Callbacks can come before the _webSocket assignment, but they only use _id, the compress
        // flag and the start time.
        ws._startConnectTime = System.nanoTime();
        ws._webSocket = _sharedClient.newWebSocket(request, ws);
        return ws;
    }
}
