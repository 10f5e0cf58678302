/*
 * Calls are only logged, enableLog does nothing, and the distinct id is a fresh UUID per process,
 * whereas Sensors Data keeps it across launches.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

import standin.Received;

/** Stand-in for Sensors Data analytics: prints and keeps what it gets; its anonymous id is made at start. */
public class SensorsDataAPI {
    private static final SensorsDataAPI instance = new SensorsDataAPI();
    private final String distinctId = UUID.randomUUID().toString();

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        Received.log("sensors", "start " + options);
    }

    public void enableLog(boolean enable) {
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void registerSuperProperties(JSONObject properties) {
        Received.log("sensors", "super " + properties);
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        Received.log("sensors", "install " + eventName + " " + properties);
    }

    public void trackAppInstall() {
        Received.log("sensors", "install AppInstall");
    }

    public void track(String eventName) {
        Received.log("sensors", eventName);
    }

    public void track(String eventName, JSONObject properties) {
        Received.log("sensors", eventName + " " + properties);
    }

    public void trackTimerStart(String eventName) {
        Received.log("sensors", "timer start " + eventName);
    }

    public void trackTimerEnd(String eventName) {
        Received.log("sensors", "timer end " + eventName);
    }
}
