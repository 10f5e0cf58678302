package com.applovin.sdk;

import android.content.Context;

import standin.Received;

/** Stand-in for the AppLovin SDK: initialisation answers at once. */
public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    /**
     * Calls the listener at once on the caller's thread, where the real SDK answers after its
     * initialisation finishes.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        instance.initialized = true;
        Received.log("applovin", "initialized");
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void setMediationProvider(String provider) {
        Received.log("applovin", "mediation provider " + provider);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showMediationDebugger() {
        Received.log("applovin", "mediation debugger shown");
    }
}
