/*
 * Stand-in for the Polyv video SDK (not rebuilt): playback errors are logged, not reported.
 */
package com.easefun.polyvsdk;

import android.util.Log;

public class PolyvQOSAnalytics {

    public static void error(String pid, String vid, String errorType, String a, String b, String c, String d,
                             String param, String detail) {
        Log.w("PolyvQOSAnalytics", vid + " " + errorType + " " + detail);
    }
}
