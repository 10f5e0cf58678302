/*
 * init ignores deviceType and pushSecret, which Umeng uses.
 */
package com.umeng.commonsdk;

import android.content.Context;

import standin.Received;

/** Stand-in for Umeng's start-up. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Received.log("umeng", "init " + appKey + " channel " + channel);
    }

    public static void setProcessEvent(boolean enable) {
    }

    public static void setLogEnabled(boolean enable) {
    }
}
