/*
 * Singleton that owns one MaxAdView banner and its placement. setAdUnitId must come before
 * initBanner, because without a unit id no view is created and showBanner returns at once.
 * initBanner stores the activity and container, starts a load and computes the banner size.
 * showBanner then, on the UI thread, either hides the view or attaches it at the bottom and shows
 * it. hideBanner and closeBanner change the hidden and shouldShow flags, which BannerAdListener
 * reads and writes when loads finish or the ad is hidden.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public final class BannerAdManager {
    private static final String logTag = "ShareTraceBannerAd";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BannerAdManager instance = new BannerAdManager();
    public Activity activity = null;
    public ViewGroup container = null;
    public String adUnitId = "";//广告id
    public MaxAdView adView;//Applovin SDK的广告控件
    /**
     * Starts true, so showBanner hides the view until a load has begun or succeeded.
     */
    public boolean hidden = true;//广告是否影藏
    /**
     * Becomes false only in hideBanner and true again in closeBanner. BannerAdListener reads it to
     * decide whether a fresh load re-shows the banner silently.
     */
    public boolean shouldShow = true;
    public int adHeight;//广告高度
    public int screenWidth;//屏幕宽度

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return instance;
    }


    /**
     * Creates and loads the view only when adUnitId is non-empty. The size is computed either way,
     * and activity must be non-null because getResources is called on it.
     */
    private void initBanner(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(logTag, "unit is is empty");
        } else {
            hidden = false;
            adView = new MaxAdView(adUnitId, this.activity);
            adView.setListener(new BannerAdListener(this));
            adView.loadAd();
        }
        // Also attaches a revenue listener to a view left from an earlier call when the unit id is
        // empty now.
        if (adView != null) {
            adView.setRevenueListener(new BannerRevenueListener(this));
        }
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The height is 50 dp on phones and 90 dp on tablets, converted to pixels. For example, at
        // density 3.0 a phone gets 150 px, while the width is the full screen width in pixels.
        adHeight = AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);
    }

    /**
     * Builds a fresh view from the activity stored by initBanner and replaces adView with it. The
     * rest follows initBanner without recomputing the size.
     */
    private void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(logTag, "unit is is empty");
        } else {
            hidden = false;
            adView = new MaxAdView(adUnitId, activity);
            adView.setListener(new BannerAdListener(this));
            adView.loadAd();
        }
        if (adView != null) {
            adView.setRevenueListener(new BannerRevenueListener(this));
        }
    }

    private boolean hasActivity() {
        return this.activity != null;
    }

    private void hideBanner() {
        // hidden makes showBanner hide the view. With shouldShow false, the next onAdLoaded calls
        // showBanner(true), so the game is not told again.
        shouldShow = false;
        hidden = true;
        showBanner(false);
    }

    /**
     * @param hideCallback true：不回调 false:正常回调
     */
    public final void showBanner(boolean hideCallback) {
        // Returns silently before any view change or callback when there is no view or initBanner
        // never stored an activity.
        if (this.adView == null || !hasActivity()) {
            return;
        }
        // Both branches post to the UI thread, since views may only be changed there. The hidden
        // flag alone picks hide or show.
        if (hidden) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    adView.setVisibility(View.GONE);
                }
            });
        } else {
            this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    adView.setVisibility(View.VISIBLE);
                    // An already attached view only becomes visible. Returning here also skips
                    // onBannerShow, so the game hears it only on the first attach.
                    if (adView.getParent() != null) {
                        return;
                    }

                    if (container != null) {
                        // A FrameLayout gets bottom gravity and a RelativeLayout gets
                        // ALIGN_PARENT_BOTTOM. Any other container gets FrameLayout params centred
                        // at the bottom. All three use screenWidth by adHeight.
                        if (container instanceof FrameLayout) {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, adHeight, Gravity.BOTTOM);
                            container.addView(adView, layoutParams);
                        } else if (container instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, adHeight);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            container.addView(adView, layoutParams);
                        } else {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, adHeight);
                            layoutParams.bottomMargin = 0;
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            container.addView(adView, layoutParams);
                        }
                    } else {
                        // With no container, the banner is added on top of the activity's content
                        // view.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, adHeight);
                        layoutParams.bottomMargin = 0;
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        activity.addContentView(adView, layoutParams);
                    }
                    if (!hideCallback) {
                        SDKCallbackManager.getInstance().callbackToGame("onBannerShow", "");
                    }
                }
            });
        }
    }

    public final void closeBanner() {
        // Checks only adView. activity is used without a null check, so it needs initBanner to
        // have run.
        if (this.adView == null) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Resetting shouldShow means a later onAdLoaded no longer re-shows the banner on
                // its own.
                BannerAdManager.this.shouldShow = true;
                adView.setVisibility(View.GONE);
                SDKCallbackManager.getInstance().callbackToGame("onBannerClose", "");
            }
        });
    }

    /**
     * Must be called before initBanner or loadAd, because both read adUnitId to decide whether to
     * create a view.
     */
    private BannerAdManager setAdUnitId(String id) {
        adUnitId = id;
        return this;
    }
}
