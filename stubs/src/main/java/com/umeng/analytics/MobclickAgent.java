// Stand-in for the analytics SDK's MobclickAgent: plain stand-in; nothing is sent anywhere, the
// calls are only logged when debug mode is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static boolean debugMode;
    private static boolean activityDurationTrack = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        log("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd " + page);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message + (activityDurationTrack ? "" : " (activity tracking off)"));
        }
    }
}
