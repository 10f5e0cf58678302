package com.appsflyer;

import android.content.Context;

import standin.Received;

/**
 * Stand-in for AppsFlyer: it keeps the conversion listener that init registers. The conversion
 * data comes from AppsFlyer's servers, later: the start or a test delivers it to that listener.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Received.log("appsflyer", "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Received.log("appsflyer", "start");
    }
}
