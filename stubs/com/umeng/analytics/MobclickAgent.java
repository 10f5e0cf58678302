/*
 * setPageCollectionMode is ignored here, whereas Umeng applies it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

import standin.Received;

/** Stand-in for Umeng analytics: prints and keeps each event it gets. */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        Received.log("umeng", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Received.log("umeng", eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Received.log("umeng", eventId + " " + map);
    }
}
