package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for AppLovin MAX's banner: a view. A load fills on the main thread; each time the
 * filled banner becomes visible on screen it is displayed and pays its revenue; a tap is a click.
 */
public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(0xFF3A7BD5);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = new MaxAd(adUnitId, MaxAdFormat.BANNER, FullscreenAd.NETWORK, 0.0005);
            listener.onAdLoaded(loaded);
        });
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible && loaded != null) {
            listener.onAdDisplayed(loaded);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(loaded);
        }
    }

    @Override
    public boolean performClick() {
        if (loaded != null) listener.onAdClicked(loaded);
        return super.performClick();
    }
}
