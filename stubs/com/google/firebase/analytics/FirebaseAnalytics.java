package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import standin.Received;

/** Stand-in for Firebase Analytics: prints and keeps each event it gets. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Received.log("firebase", name + " " + params);
    }
}
