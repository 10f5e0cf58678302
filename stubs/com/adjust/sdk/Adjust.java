package com.adjust.sdk;

import standin.Received;

/**
 * Stand-in for Adjust: it keeps the config that onCreate gets with its attribution listener, and
 * counts sessions as the app resumes and pauses. The attribution comes from Adjust's servers,
 * later: the start or a test hands it in with attribute().
 */
public class Adjust {
    private static AdjustConfig config;
    private static String adid;
    private static int sessions;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Received.log("adjust", "start " + adjustConfig.appToken + " " + adjustConfig.environment
                + " needsCost=" + adjustConfig.needsCost + " logLevel=" + adjustConfig.logLevel);
    }

    /** Adjust's servers answer the install's attribution; null is an attribution Adjust could not make. */
    public static void attribute(AdjustAttribution attribution) {
        if (attribution != null) adid = attribution.adid;
        config.attributionListener.onAttributionChanged(attribution);
    }

    public static String getAdid() {
        return adid;
    }

    public static void onResume() {
        Received.log("adjust", "session " + ++sessions + " resumed");
    }

    public static void onPause() {
        Received.log("adjust", "session " + sessions + " paused");
    }

    public static void trackEvent(AdjustEvent event) {
        Received.log("adjust", "event " + event);
    }
}
