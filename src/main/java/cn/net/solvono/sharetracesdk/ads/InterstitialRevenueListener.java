/*
 * Receives MAX paid-revenue notices for the interstitial ad, logs its unit id under the manager's
 * log tag, and sends the ad's format, network, placement, creative and revenue to Sensors Data as
 * "interstitial_onAdRevenuePaid".
 */
package cn.net.solvono.sharetracesdk.ads;

import android.util.Log;

import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * InterstitialAd的收益回调
 */
public final class InterstitialRevenueListener implements MaxAdRevenueListener {

    final InterstitialAdManager manager;

    public InterstitialRevenueListener(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.e("ShareTraceInterstitialAd", "onAdRevenuePaid:" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().trackAdDetails("interstitial_onAdRevenuePaid", ad);
    }
}
