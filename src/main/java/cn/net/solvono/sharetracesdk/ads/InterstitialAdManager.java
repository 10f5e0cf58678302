/*
 * Singleton that owns the single MaxInterstitialAd, its unit id, the placement for the current
 * show request and the time of the latest display or close. initAd builds the ad, attaches
 * InterstitialAdListener and InterstitialRevenueListener bound to this instance and starts the
 * first load. checkReady and show let a show go ahead only when isReady is true, and start a new
 * load otherwise. A Runnable posted on the main-thread handler calls checkReady every 5 seconds
 * until the ad is ready. withAdUnitId must run before initAd, or no ad is created.
 */
package cn.net.solvono.sharetracesdk.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.net.solvono.sharetracesdk.MainThreadHandler;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.Date;

/**
 * InterstitialAd相关
 */
public final class InterstitialAdManager {

    /**
     * Delay in milliseconds between retry checks.
     */
    private final long LOAD_RETRY_PERIOD_MILLIS = 5000;
    private static final String TAG = "ShareTraceInterstitialAd";
    private static InterstitialAdManager INSTANCE = new InterstitialAdManager();

    public String adUnitId = "";
    public MaxInterstitialAd ad;

    // 最近一次展示或关闭插屏广告的时间
    private long lastShowTime = 0;

    // 当前展示请求对应的placement信息
    public String placement = "";

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化 以及广告加载
     */
    private void initAd(Activity activity) {
        // With an empty id, ad stays null and checkReady then returns false without loading.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "unit is is empty");
        } else {
            ad = new MaxInterstitialAd(adUnitId, activity);
            // The listener is attached before loadAd so the load result reaches
            // InterstitialAdListener.
            ad.setListener(new InterstitialAdListener(this));
            ad.loadAd();
            // Sent with a null ad, so sendAdEventCallback includes only the four basic keys.
            AnalyticsReporter.getInstance().sendAdEventCallback("request", "inter", adUnitId, null);
            ad.setRevenueListener(new InterstitialRevenueListener(this));
        }
    }

    private boolean requestShow(String placement) {
        AnalyticsReporter.getInstance().sendAdEventCallback("request", "inter", adUnitId, null);
        return checkReady(placement);
    }

    /**
     * 检查当前广告数据是否已经加载完毕
     */
    public boolean checkReady(String placement) {
        // The placement is stored before the null and ready checks, so the next display, close or
        // click callback reports it even when this call returns false.
        this.placement = placement;
        if (ad == null) {
            return false;
        }
        if (ad.isReady()) {
            return true;
        }
        // Not ready: a new load starts and false is returned; the caller must ask again later, as
        // the retry task does.
        ad.loadAd();
        return false;
    }

    /**
     * 展示Interstitial广告,在对应Impression时回调过去
     *
     * @param placement 给动态参数
     */
    private void show(String placement) {
        this.placement = placement;
        if (checkReady(placement)) {
            ad.showAd();
        }
    }

    /**
     * 最近一次弹出插屏广告的时间
     */
    private long getLastShowTime() {
        return lastShowTime;
    }

    /**
     * 记录弹出插屏广告的时间
     */
    public void recordShowTime() {
        // Wall-clock time in milliseconds.
        lastShowTime = new Date().getTime();
    }

    private InterstitialAdManager withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * 加载重试Task
     */
    final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // Uses the placement field as it stands, so a retry keeps the last placement
            // requested.
            if (!checkReady(placement)) {
                scheduleRetry();
            }
        }
    };

    /**
     * InterstitialAd加载重试机制
     */
    void scheduleRetry() {
        // Removing before posting keeps at most one pending retry; a close followed by a load
        // failure restarts the 5-second delay instead of stacking two tasks.
        MainThreadHandler.getHandler().removeCallbacks(retryTask);
        MainThreadHandler.getHandler().postDelayed(retryTask, LOAD_RETRY_PERIOD_MILLIS);
    }

    /**
     * 取消重试加载
     */
    private void cancelRetry() {
        MainThreadHandler.getHandler().removeCallbacks(retryTask);
    }
}
