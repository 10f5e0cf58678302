package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

import standin.Received;

/** Stand-in for Facebook's app events logger: prints and keeps each purchase it gets. */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Received.log("facebook", "purchase " + amount + " " + currency + " " + parameters);
    }
}
