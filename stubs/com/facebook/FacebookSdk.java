package com.facebook;

import standin.Received;

/** Stand-in for the Facebook SDK's settings. No Facebook app id is set up here. */
public final class FacebookSdk {
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Received.log("facebook", "autoLogAppEvents " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Received.log("facebook", "advertiserIDCollection " + enabled);
    }

    public static boolean isInitialized() {
        return false;
    }

    public static String getApplicationId() {
        return null;
    }

    public static String getClientToken() {
        return null;
    }
}
