package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the Cocos2d-x engine's helper: the engine's activity and its GL thread. */
public class Cocos2dxHelper {

    static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    /** This stand-in has no GL thread: the work runs on the activity's UI thread. */
    public static void runOnGLThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
