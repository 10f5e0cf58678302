/*
 * Logs each paid-revenue event of a banner and passes the ad to AnalyticsReporter as
 * banner_onAdRevenuePaid. BannerAdManager attaches it to every view it creates with a unit id.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.util.Log;

import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public final class BannerRevenueListener implements MaxAdRevenueListener {
    final BannerAdManager manager;

    public BannerRevenueListener(BannerAdManager m) {
        this.manager = m;
    }

    @Override
    public final void onAdRevenuePaid( MaxAd ad) {
        Log.e("ShareTraceBannerAd", "onAdRevenuePaid:" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().trackAdDetails("banner_onAdRevenuePaid", ad);
    }
}
