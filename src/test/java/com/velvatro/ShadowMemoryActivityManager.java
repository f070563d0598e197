// Test shadow: Robolectric's activity manager, plus the process memory figures it does not give.
package com.velvatro;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowMemoryActivityManager extends ShadowActivityManager {
    /**
     * Ignores pids and returns a one-element array of fixed figures, so total PSS is always 1000 +
     * 2000 + 300 = 3300, whatever pids are passed.
     */
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        info.dalvikPss = 1000;
        info.nativePss = 2000;
        info.otherPss = 300;
        info.dalvikSharedDirty = 40;
        info.nativeSharedDirty = 50;
        info.dalvikPrivateDirty = 60;
        info.nativePrivateDirty = 70;
        return new Debug.MemoryInfo[]{info};
    }
}
