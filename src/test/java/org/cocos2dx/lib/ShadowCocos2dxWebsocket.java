// Stands for the engine's native side of Cocos2dxWebsocket: it records the callbacks it receives.
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric swaps these methods in for Cocos2dxWebsocket's native ones. Both lists are static,
 * so entries carry over between tests unless cleared. Copy-on-write lets another thread add while
 * a test iterates.
 */
@Implements(Cocos2dxWebsocket.class)
public class ShadowCocos2dxWebsocket {
    /** Each callback as "name id details". */
    public static final List<String> callbacks = new CopyOnWriteArrayList<>();
    /** The binary buffers the native side was handed, one a binary message. */
    public static final List<ByteBuffer> buffers = new CopyOnWriteArrayList<>();

    @Implementation
    protected void nativeOnOpen(int id, long connectSpendMS, String remoteIP) {
        callbacks.add("open " + id + " " + connectSpendMS + " " + remoteIP);
    }

    @Implementation
    protected void nativeOnMessage(int id, boolean customCompress, String text, long timestamp) {
        // customCompress and timestamp are not recorded, so tests cannot check them.
        callbacks.add("message " + id + " " + text);
    }

    @Implementation
    protected void nativeOnMessageB(int id, boolean customCompress, ByteBuffer buffer, int sz, long timestamp) {
        // Keeps the buffer object itself, not a copy of its bytes.
        buffers.add(buffer);
        callbacks.add("binary " + id + " " + sz);
    }

    @Implementation
    protected void nativeOnClosing(int id, int code, String reason) {
        callbacks.add("closing " + id + " " + code + " " + reason);
    }

    @Implementation
    protected void nativeOnClosed(int id, int code, String reason) {
        callbacks.add("closed " + id + " " + code + " " + reason);
    }

    @Implementation
    protected void nativeOnFailure(int id, String message) {
        callbacks.add("failure " + id + " " + message);
    }
}
