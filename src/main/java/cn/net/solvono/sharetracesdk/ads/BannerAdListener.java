/*
 * Receives AppLovin MAX banner events for one BannerAdManager, logging each and reporting it to
 * AnalyticsReporter. A successful load sets the manager's hidden flag to false and a failed load
 * sets it to true. A hidden ad closes the banner through the manager, and a click sends
 * onBannerClicked to the game through SDKCallbackManager. A displayed ad also reports the
 * impression and its revenue to TaichiTool. Both the hidden and shouldShow flags are shared with
 * BannerAdManager.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.util.Log;

import cn.net.solvono.sharetracesdk.TaichiTool;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public final class BannerAdListener implements MaxAdViewAdListener {
    final BannerAdManager manager;

    public BannerAdListener(BannerAdManager m) {
        this.manager = m;
    }

    @Override
    public final void onAdExpanded( MaxAd ad) {
        Log.e("ShareTraceBannerAd", "onAdExpanded:" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().trackAdDetails("banner_onAdExpanded", ad);
    }

    @Override
    public final void onAdCollapsed( MaxAd ad) {
        Log.e("ShareTraceBannerAd", "onAdCollapsed:" + ad.getAdUnitId());
        AnalyticsReporter.getInstance().trackAdDetails("banner_onAdCollapsed", ad);
    }

    @Override
    public final void onAdLoaded( MaxAd ad) {
        Log.e("ShareTraceBannerAd", "onAdLoaded--" + ad.getAdUnitId());
        // Clearing hidden means the next showBanner makes the view visible instead of hiding it.
        this.manager.hidden = false;
        // shouldShow is false only after hideBanner. In that case a new load shows the banner
        // again at once, passing true so the game gets no onBannerShow. When shouldShow is true,
        // nothing is shown here and the view waits for an explicit showBanner.
        if (!this.manager.shouldShow) {
            this.manager.showBanner(true);
        }
    }

    @Override
    public final void onAdLoadFailed( String adUnitId,  MaxError error) {
        if (error != null) {
            AnalyticsReporter.getInstance().trackAdError("banner_onAdLoadFailed", error);
            Log.e("ShareTraceBannerAd", "load_failed--" + adUnitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
        }
        // Set even when error is null, so any later showBanner hides the view rather than showing
        // it.
        this.manager.hidden = true;
    }

    @Override
    public final void onAdDisplayed( MaxAd ad) {
        AnalyticsReporter.getInstance().trackAdDetails("banner_onAdDisplayed", ad);
        Log.e("ShareTraceBannerAd", "onAdDisplayed:" + ad.getAdUnitId());
        // The same getRevenue value feeds both the threshold and the total report below.
        TaichiTool.getInstance().reportImpression(ad);
        TaichiTool.getInstance().reportThreshold(ad.getRevenue());
        TaichiTool.getInstance().reportTotal(ad.getRevenue());
    }

    @Override
    public final void onAdHidden( MaxAd ad) {
        AnalyticsReporter.getInstance().trackAdDetails("banner_onAdHidden", ad);
        Log.e("ShareTraceBannerAd", "onAdHidden:" + ad.getAdUnitId());
        // closeBanner sets shouldShow back to true, hides the view and sends onBannerClose to the
        // game.
        this.manager.closeBanner();
    }

    @Override
    public final void onAdClicked( MaxAd ad) {
        AnalyticsReporter.getInstance().trackAdDetails("banner_onAdClicked", ad);
        Log.e("ShareTraceBannerAd", "onAdClicked:" + ad.getAdUnitId());
        SDKCallbackManager.getInstance().callbackToGame("onBannerClicked", "");
    }

    @Override
    public final void onAdDisplayFailed( MaxAd ad,  MaxError error) {
        // With a null error, nothing is logged or tracked. Unlike onAdLoadFailed, no manager state
        // changes in either case.
        if (error != null) {
            AnalyticsReporter.getInstance().trackAdError("banner_onAdDisplayFailed",error);
            Log.e("ShareTraceBannerAd", "onAdDisplayFailed:" + ad.getAdUnitId() + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getWaterfall());
        }
    }
}
