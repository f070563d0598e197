import android.content.Intent;

import com.velvatro.activity.MainActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android's launcher does, in Robolectric, and prints what it logged and the scripts it
 * sent to the game side. It leaves the activity paused: destroying it ends the process by design.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dalrafen.prisonbreak", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        // The order the system drives a launch in: create, start, postCreate, resume, then make
        // visible.
        controller.create().start().postCreate(null).resume().visible();
        // Runs the tasks posted during start-up, so their scripts are in the list before it is
        // printed.
        ShadowLooper.idleMainLooper();
        System.out.println("== scripts sent to the game side:");
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println(script);
        }
        controller.pause();
    }
}
