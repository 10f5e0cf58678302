/*
 * Receives AppLovin MAX rewarded-video events for RewardedAdManager. The start, reward, close and
 * click events are sent to the game with manager.callbackData, the string from the latest
 * isReadyToShow call. Each event is logged and tracked in AnalyticsReporter, and impression,
 * reward, fill and click also go through sendAdEventCallback. It drives the manager's retry loop:
 * a load cancels it, while a load failure or a closed ad restarts it. It also starts and ends a
 * Sensors timer for play time.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.util.Log;

import cn.net.solvono.sharetracesdk.TaichiTool;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

public final class RewardedAdListener implements MaxRewardedAdListener {
    final RewardedAdManager manager;

    public RewardedAdListener(RewardedAdManager m) {
        this.manager = m;
    }

    @Override
    public final void onRewardedVideoStarted( MaxAd ad) {
        // callbackData goes back unchanged, so the game can tell which show request this event
        // belongs to.
        SDKCallbackManager.getInstance().callbackToGame("onRewardedVideoAdPlayStart", manager.callbackData);
        AnalyticsReporter.getInstance().trackAdDetails("reward_onRewardedVideoStarted", ad);
        Log.e("ShareTraceRewardedAd", "onRewardedVideoStarted--" + ad.getAdUnitId());
        // Paired with trackTimerEnd in onAdHidden. The VideoPlay event therefore covers the time
        // from video start to ad close.
        SensorsDataAPI.sharedInstance().trackTimerStart("VideoPlay");
        // Uses the manager's configured unit id, not ad.getAdUnitId().
        AnalyticsReporter.getInstance().sendAdEventCallback("impression", "video", manager.adUnitId, ad);
    }

    @Override
    public final void onRewardedVideoCompleted( MaxAd ad) {
        AnalyticsReporter.getInstance().trackAdDetails("reward_onRewardedVideoCompleted", ad);
        Log.e("ShareTraceRewardedAd", "onRewardedVideoCompleted--" + ad.getAdUnitId());
    }

    @Override
    public final void onUserRewarded( MaxAd ad,  MaxReward reward) {
        SDKCallbackManager.getInstance().callbackToGame("onReward", manager.callbackData);
        AnalyticsReporter.getInstance().trackAdDetails("reward_onUserRewarded", ad);
        // Sent under a fixed event name through reportOnce, in addition to the detailed reward
        // tracking.
        AnalyticsReporter.getInstance().reportOnce("PayPal_reward_success");
        Log.e("ShareTraceRewardedAd", "onUserRewarded--" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().sendAdEventCallback("reward","video",manager.adUnitId,ad);
    }

    @Override
    public final void onAdLoaded( MaxAd ad) {
        AnalyticsReporter.getInstance().trackAdDetails("reward_onAdLoaded", ad);
        Log.e("ShareTraceRewardedAd", "onAdLoaded--" + ad.getAdUnitId());
        // The ad is ready, so the pending 5-second check is cancelled instead of calling loadAd
        // again.
        manager.cancelRetry();
        AnalyticsReporter.getInstance().sendAdEventCallback("fill","video",manager.adUnitId,ad);
    }

    @Override
    public final void onAdDisplayed( MaxAd ad) {
        AnalyticsReporter.getInstance().trackAdDetails("reward_onAdDisplayed", ad);
        Log.e("ShareTraceRewardedAd", "onAdDisplayed--" + ad.getAdUnitId());
        TaichiTool.getInstance().reportImpression(ad);
        TaichiTool.getInstance().reportThreshold(ad.getRevenue());
        TaichiTool.getInstance().reportTotal(ad.getRevenue());
    }

    @Override
    public final void onAdHidden( MaxAd ad) {
        SDKCallbackManager.getInstance().callbackToGame("onRewardedVideoAdClosed", manager.callbackData);
        AnalyticsReporter.getInstance().trackAdDetails("reward_onAdHidden", ad);
        Log.e("ShareTraceRewardedAd", "onAdHidden--" + ad.getAdUnitId());
        // A shown rewarded ad has to be loaded again before the next show. The retry loop then
        // keeps checking every 5 seconds until the new load reports ready. With no ad object,
        // neither step runs.
        if (manager.rewardedAd != null) {
            manager.rewardedAd.loadAd();
            manager.scheduleRetry();
        }
        // Closes the timer started in onRewardedVideoStarted.
        SensorsDataAPI.sharedInstance().trackTimerEnd("VideoPlay");
    }

    @Override
    public final void onAdClicked( MaxAd ad) {
        SDKCallbackManager.getInstance().callbackToGame("onRewardedVideoAdPlayClicked", manager.callbackData);
        AnalyticsReporter.getInstance().trackAdDetails("reward_onAdClicked", ad);
        Log.e("ShareTraceRewardedAd", "onAdClicked--" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().sendAdEventCallback("click","video",manager.adUnitId,ad);
    }

    @Override
    public final void onAdLoadFailed( String adUnitId,  MaxError error) {
        if (error != null) {
            AnalyticsReporter.getInstance().trackAdError("reward_onAdLoadFailed",error);
            Log.e("ShareTraceRewardedAd", "onAdLoadFailed--" + adUnitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
        }
        // 加载失败，启动延迟重试机制
        manager.scheduleRetry();
    }

    @Override
    public final void onAdDisplayFailed( MaxAd ad,  MaxError error) {
        // Only the error is null-checked. ad is dereferenced in the log line.
        if (error != null) {
            AnalyticsReporter.getInstance().trackAdError("reward_onAdDisplayFailed",error);
            Log.e("ShareTraceRewardedAd", "onAdDisplayFailed--" + ad.getAdUnitId() + ":::" + error.getCode() + ":::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
        }
    }
}
