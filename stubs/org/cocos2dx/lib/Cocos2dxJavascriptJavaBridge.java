// Stand-in for the engine's JavaScript VM: a script sent to the game side is logged and kept.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script the game side received, in order. */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String value) {
        Log.d("Cocos2dxJSBridge", value);
        scripts.add(value);
    }
}
