package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * Stand-in helper for AppLovin MAX's full-screen ads: every load fills on the main thread; a show
 * displays the ad, pays its revenue and closes it.
 */
abstract class FullscreenAd {
    static final String NETWORK = "AppLovin";

    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final MaxAdFormat format;
    /**
     * A fixed amount each ad pays, where the library reports what the network paid.
     */
    private final double revenue;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean loading;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Every load fills after one main-thread post and never calls onAdLoadFailed, where the
     * library's loads can fail.
     */
    public void loadAd() {
        if (loading || loaded != null) return;
        loading = true;
        main.post(() -> {
            loading = false;
            loaded = new MaxAd(adUnitId, format, NETWORK, revenue);
            listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        if (loaded == null) return;
        MaxAd ad = loaded;
        loaded = null;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            watched(ad);
            listener.onAdHidden(ad);
        });
    }

    /** What happens between the display and the close. */
    void watched(MaxAd ad) {
    }
}
