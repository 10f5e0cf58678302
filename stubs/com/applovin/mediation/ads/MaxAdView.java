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
 * filled banner comes on screen it is displayed and pays its revenue; a tap is a click.
 */
public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean shown;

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
            showing();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        showing();
    }

    /** The filled banner is displayed each time it comes on screen. */
    private void showing() {
        boolean now = loaded != null && isAttachedToWindow() && isShown();
        if (now && !shown) {
            listener.onAdDisplayed(loaded);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(loaded);
        }
        shown = now;
    }

    @Override
    public boolean performClick() {
        if (loaded != null) listener.onAdClicked(loaded);
        return super.performClick();
    }
}
