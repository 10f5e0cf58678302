/*
 * The options are only stored and printed by toString, which startWithConfigOptions logs; nothing
 * here acts on them, whereas the Sensors Data SDK applies them at start.
 */
package com.sensorsdata.analytics.android.sdk;

/** Stand-in for Sensors Data's start-up options. */
public class SAConfigOptions {
    private final String serverUrl;
    private int autoTrackEventType;
    private boolean trackAppCrash;
    private boolean log;
    private int flushBulkSize;
    private int flushInterval;
    private boolean gzip;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int type) {
        autoTrackEventType = type;
        return this;
    }

    public SAConfigOptions enableTrackAppCrash() {
        trackAppCrash = true;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public SAConfigOptions setFlushBulkSize(int size) {
        flushBulkSize = size;
        return this;
    }

    public SAConfigOptions setFlushInterval(int interval) {
        flushInterval = interval;
        return this;
    }

    public SAConfigOptions enableGzip(boolean enable) {
        gzip = enable;
        return this;
    }

    @Override
    public String toString() {
        return serverUrl + " autoTrack=" + autoTrackEventType + " crash=" + trackAppCrash + " log=" + log
                + " flushBulkSize=" + flushBulkSize + " flushInterval=" + flushInterval + " gzip=" + gzip;
    }
}
