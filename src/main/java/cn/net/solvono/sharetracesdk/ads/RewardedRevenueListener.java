/*
 * Logs each paid-revenue event of a rewarded ad and passes the ad to AnalyticsReporter as
 * reward_onAdRevenuePaid. RewardedAdManager attaches it to the ad in loadRewardedAd.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.util.Log;

import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public final class RewardedRevenueListener implements MaxAdRevenueListener {
    final RewardedAdManager manager;

    public RewardedRevenueListener(RewardedAdManager m) {
        this.manager = m;
    }

    @Override
    public final void onAdRevenuePaid(MaxAd ad) {
        Log.e("ShareTraceRewardedAd", "onAdRevenuePaid:" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().trackAdDetails("reward_onAdRevenuePaid", ad);
    }
}
