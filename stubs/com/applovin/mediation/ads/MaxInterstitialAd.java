package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/** Stand-in for AppLovin MAX's interstitial ad (see FullscreenAd). */
public class MaxInterstitialAd extends FullscreenAd {

    /**
     * The activity is ignored here.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, 0.004);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
