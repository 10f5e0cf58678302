/*
 * Receives AppLovin MAX interstitial lifecycle callbacks for the ad held by InterstitialAdManager
 * and fans each one out to several sinks: a game callback through SDKCallbackManager for display,
 * close and click, a Sensors Data event through AnalyticsReporter, a log line, and a JSON
 * "eventCallback" built by sendAdEventCallback. It reads the manager's adUnitId, placement and ad
 * fields, so the placement reported to the game is whatever the latest checkReady call stored.
 * Load failures and closes hand control back to the manager's retry timer. A display starts an
 * "InterPlay" Sensors timer that the close ends, and passes the ad revenue to TaichiTool.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.util.Log;

import cn.net.solvono.sharetracesdk.TaichiTool;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * InterstitialAd的回调处理
 */
public final class InterstitialAdListener implements MaxAdListener {

    private static final String TAG = "ShareTraceInterstitialAd";

    /**
     * Shared manager whose adUnitId, placement and ad fields are read on every callback; it is set
     * once in the constructor.
     */
    final InterstitialAdManager manager;

    public InterstitialAdListener(InterstitialAdManager interstitialAdManager) {
        manager = interstitialAdManager;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AnalyticsReporter.getInstance().trackAdDetails("interstitial_onAdLoaded", ad);

        Log.e(TAG, "onAdLoaded--" + ad.getAdUnitId());
        // "fill" marks a finished load; manager.adUnitId is sent as media_unit_id so it matches
        // the earlier "request" event, while network details come from the ad.
        AnalyticsReporter.getInstance().sendAdEventCallback("fill", "inter", manager.adUnitId, ad);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // A null error skips tracking and logging, but the retry below is scheduled either way, so
        // checkReady runs again 5 seconds later and calls loadAd if the ad is still not ready.
        if (error != null) {
            AnalyticsReporter.getInstance().trackAdError("interstitial_onAdLoadFailed", error);
            Log.e(TAG, "onAdLoadFailed--" + adUnitId
                    + "::" + error.getCode()
                    + "::" + error.getMessage()
                    + "::" + error.getAdLoadFailureInfo());
        }
        //需要延时重试
        manager.scheduleRetry();
    }


    @Override
    public void onAdDisplayed(MaxAd ad) {
        //展示 就通知自己游戏曝光
        // 类型：插页式广告 name：插页式广告
        SDKCallbackManager.getInstance().callbackToGame("onInterstitialAdShow", manager.placement);
        AnalyticsReporter.getInstance().trackAdDetails("interstitial_onAdDisplayed", ad);

        Log.e(TAG, "onAdDisplayed--" + ad.getAdUnitId());
        //记录展示时间
        manager.recordShowTime();
        //开启时间统计
        SensorsDataAPI.sharedInstance().trackTimerStart("InterPlay");

        // The impression event carries the network name, network placement and revenue from the
        // displayed ad.
        AnalyticsReporter.getInstance().sendAdEventCallback("impression", "inter", manager.adUnitId, ad);

        //将广告数据上报阈值
        TaichiTool.getInstance().reportImpression(ad);
        // The same ad.getRevenue() value is passed both as the threshold report and as the
        // running-total report.
        TaichiTool.getInstance().reportThreshold(ad.getRevenue());
        TaichiTool.getInstance().reportTotal(ad.getRevenue());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        //类型：插页式广告 name：插页式广告
        SDKCallbackManager.getInstance().callbackToGame("onInterstitialAdClose", manager.placement);

        AnalyticsReporter.getInstance().trackAdDetails("interstitial_onAdHidden", ad);

        Log.e(TAG, "onAdHidden--" + ad.getAdUnitId());
        //广告关闭时，再次将数据加载
        if (manager.ad != null) {
            manager.ad.loadAd();
            manager.scheduleRetry();
        }
        //记录消失时间
        manager.recordShowTime();
        // Ends the "InterPlay" timer started in onAdDisplayed, so Sensors measures
        // display-to-close time; recordShowTime above overwrites the display time, leaving
        // lastShowTime as the close time.
        SensorsDataAPI.sharedInstance().trackTimerEnd("InterPlay");

        AnalyticsReporter.getInstance().sendAdEventCallback("close", "inter", manager.adUnitId, ad);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        //类型：插页式广告 name：插页式广告
        SDKCallbackManager.getInstance().callbackToGame("onInterstitialAdClicked", manager.placement);

        AnalyticsReporter.getInstance().trackAdDetails("interstitial_onAdClicked", ad);

        Log.e(TAG, "onAdClicked--" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().sendAdEventCallback("click", "inter", manager.adUnitId, ad);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Unlike a load failure, no retry is scheduled here and the game gets no callback; only
        // the error is tracked and logged.
        if (error != null) {
            AnalyticsReporter.getInstance().trackAdError("interstitial_onAdDisplayFailed", error);
            Log.e(TAG, "onAdDisplayFailed--" + ad.getAdUnitId()
                    + ":::" + error.getCode()
                    + ":::" + error.getMessage()
                    + "::" + error.getAdLoadFailureInfo());
        }
    }
}
