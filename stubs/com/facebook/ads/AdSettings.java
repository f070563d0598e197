// Stand-in for Facebook Audience Network's settings: the data processing options are kept.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    public static String[] dataProcessingOptions = null;

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        Log.d("AdSettings", "setDataProcessingOptions " + String.join(",", options));
        dataProcessingOptions = options;
    }
}
