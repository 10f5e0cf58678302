/*
 * Singleton holding one MaxRewardedAd and the callbackData echoed to the game in
 * RewardedAdListener events. loadRewardedAd creates and loads the ad for adUnitId, so setAdUnitId
 * has to come first. It also starts a retry loop on the main-thread handler. Every 5 seconds the
 * loop calls isReadyToShow, which reloads a not-ready ad, until the listener's onAdLoaded cancels
 * it. showRewardedAd shows the ad only when it is ready.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.net.solvono.sharetracesdk.MainThreadHandler;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.ads.MaxRewardedAd;

public final class RewardedAdManager {
    private static final String logTag = "ShareTraceRewardedAd";
    private static RewardedAdManager instance = new RewardedAdManager();
    public MaxRewardedAd rewardedAd;
    public String adUnitId = "";
    public String callbackData = "";

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return instance;
    }

    private void loadRewardedAd(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(logTag, "unit is is empty");
        } else {
            // Takes the SDK's rewarded-ad object for this unit id and activity, then wires its
            // listener before loading.
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            rewardedAd.setListener(new RewardedAdListener(this));
            rewardedAd.loadAd();
            // 启动延迟重试机制（5秒后检查）
            scheduleRetry();
            AnalyticsReporter.getInstance().sendAdEventCallback("request","video",adUnitId,null);
        }
        // The revenue listener also goes on an ad left from an earlier call when the unit id is
        // empty now.
        if (rewardedAd != null) {
            rewardedAd.setRevenueListener(new RewardedRevenueListener(this));
        }
    }

    /**
     * Reports a request event on every check, then gives the readiness result.
     */
    private boolean requestAndCheckReady(String callbackData) {
        AnalyticsReporter.getInstance().sendAdEventCallback("request","video",adUnitId,null);
        return isReadyToShow(callbackData);
    }

    /**
     * Overwrites callbackData before any check, even when it returns false. Events from an ad
     * already loading therefore carry the latest value. A not-ready ad is reloaded here, and
     * without an ad the result is false with no load.
     */
    public final boolean isReadyToShow(String callbackData) {
        this.callbackData = callbackData;

        // Check existing ready ad
        MaxRewardedAd ad = this.rewardedAd;
        if (ad == null) {
            return false;
        }
        
        if (ad.isReady() ) {
            return true;
        } else {
            this.rewardedAd.loadAd();
            return false;
        }
    }

    private void showRewardedAd(String callbackData) {
        this.callbackData = callbackData;
        // Nothing is shown when the ad is not ready; isReadyToShow has already started a reload.
        if (isReadyToShow(callbackData)) {
            rewardedAd.showAd();
        }
    }

    private RewardedAdManager setAdUnitId(String id) {
        adUnitId = id;
        return this;
    }

    // 延迟重试任务
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isReadyToShow(callbackData)) {
                scheduleRetry();
            }
        }
    };

    // 启动延迟重试机制
    public void scheduleRetry() {
        // Removing first keeps at most one pending copy, however many times scheduleRetry is
        // called.
        cancelRetry();
        MainThreadHandler.getHandler().postDelayed(retryRunnable, 5000);
    }
    
    // 取消延迟重试任务
    void cancelRetry() {
        MainThreadHandler.getHandler().removeCallbacks(retryRunnable);
    }

}
