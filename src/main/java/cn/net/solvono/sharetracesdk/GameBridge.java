/*
 * Static entry points through which the game calls into the Android side. Each logs a verbose
 * message and then hands off to a singleton. Ad readiness and display go to the rewarded,
 * interstitial and banner ad managers. Event logging goes to AnalyticsReporter and, once
 * SDKApplication.initUM has set UmengReporter.application, also to MobclickAgent. Purchase calls
 * go to ShareTracePayManager. The only state kept here is gameInit. init sets it, and the Adjust
 * attribution listener in SDKApplication reads it to decide whether to push server config to
 * CoreSDK.
 */
package cn.net.solvono.sharetracesdk;

import android.text.TextUtils;
import android.util.Log;

import cn.net.solvono.sharetracesdk.ads.BannerAdManager;
import cn.net.solvono.sharetracesdk.ads.InterstitialAdManager;
import cn.net.solvono.sharetracesdk.ads.RewardedAdManager;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;
import cn.net.solvono.sharetracesdk.analytics.UmengReporter;
import cn.net.solvono.sharetracesdk.pay.ShareTracePayManager;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class GameBridge {

    private static final String TAG = "ShareTraceGameBridge";

    /**
     * Starts false and becomes true only in init. The attribution listener checks it, so
     * attribution that arrives before init does not reach initServeConfig.
     */
    public static boolean gameInit;

    /**
     * The flag is set before gameInitSuccess runs, so anything CoreSDK does during that call
     * already sees gameInit as true.
     */
    public static void init() {
        gameInit = true;
        CoreSDK.getInstance().gameInitSuccess();
    }

    /**
     * Besides answering readiness, every call also sends analytics. It makes two reportOnce hits
     * and a click_reward event carrying gameEntry, but the event goes out only for a non-empty
     * placement. It also sends a video request callback for the rewarded unit, and that callback
     * is sent before readiness is checked, whatever the result.
     */
    public static boolean hasRewardedVideoAd(String placement) {
        AnalyticsReporter.getInstance().reportOnce("PayPal_impression");
        AnalyticsReporter.getInstance().reportOnce("PayPal_click");
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(placement)) {
            map.put("gameEntry", placement);
            AnalyticsReporter.getInstance().trackEvent("click_reward", map);
        }
        Log.v(TAG, "hasRewardedVideoAd::" + placement);
        RewardedAdManager rewardedAdManager = RewardedAdManager.getInstance();
        AnalyticsReporter.getInstance().sendAdEventCallback("request", "video",
                rewardedAdManager.adUnitId, null);
        return rewardedAdManager.isReadyToShow(placement);
    }

    public static void showRewardedVideoAd(String placement) {
        Log.v(TAG, "showRewardedVideoAd::" + placement);
        RewardedAdManager rewardedAdManager = RewardedAdManager.getInstance();
        // The show event and callbackData are recorded only when an ad is ready. Otherwise the
        // call does nothing.
        if (rewardedAdManager.isReadyToShow(placement)) {
            AnalyticsReporter.getInstance().reportOnce("PayPal_reward_show");
            // The placement is stored on the manager before showAd is called, so it is already
            // recorded when the ad starts.
            rewardedAdManager.callbackData = placement;
            if (rewardedAdManager.isReadyToShow(placement)) {
                rewardedAdManager.rewardedAd.showAd();
            }
        }
    }

    /**
     * Sends an inter request callback on every call, then returns checkReady. Unlike
     * hasRewardedVideoAd, it sends no reportOnce or click events.
     */
    public static boolean hasInterstitialAd(String placement) {
        Log.v(TAG, "hasInterstitialAd::" + placement);
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
        AnalyticsReporter.getInstance().sendAdEventCallback("request", "inter",
                interstitialAdManager.adUnitId, null);
        return interstitialAdManager.checkReady(placement);
    }

    public static void showInterstitialAd(String placement) {
        Log.v(TAG, "showInterstitialAd::" + placement);
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
        // Unlike the rewarded path, placement is set even when no interstitial is ready.
        interstitialAdManager.placement = placement;
        if (interstitialAdManager.checkReady(placement)) {
            interstitialAdManager.ad.showAd();
        }
    }

    public static void showBannerAd() {
        Log.v(TAG, "showBannerAd");
        BannerAdManager bannerAdManager = BannerAdManager.getInstance();
        // Clears shouldShow and passes false to showBanner. The meaning of both flags is decided
        // inside BannerAdManager.
        bannerAdManager.shouldShow = false;
        bannerAdManager.showBanner(false);
    }

    public static void dismissBannerAd() {
        Log.v(TAG, "dismissBannerAd");
        BannerAdManager.getInstance().closeBanner();
    }

    /**
     * reportOnce runs for every name. The Umeng branch runs only after initUM has stored the
     * application; while that field is null, nothing reaches MobclickAgent.
     */
    public static void logEvent(String arg) {
        Log.v(TAG, "logEvent::" + arg);
        AnalyticsReporter.getInstance().reportOnce(arg);
        UmengReporter umengReporter = UmengReporter.getInstance();
        if (umengReporter.application != null) {
            // These events are not forwarded to Umeng.
            switch (arg) {
                case "Paypal_homepage":
                case "Paypal_client_open":
                case "PayPal_impression":
                    break;
                default:
                    MobclickAgent.onEvent(umengReporter.application, arg);
                    Log.d("ShareTraceUMEvent", arg);
                    break;
            }
        }
    }

    /**
     * The key serves both as the event name and as the single map entry. For example,
     * logEventStatus("level", "3") tracks event level with {level=3}. AnalyticsReporter gets the
     * event even when key or value is empty, but Umeng needs both to be non-empty.
     */
    public static void logEventStatus(String key, String value) {
        Log.v(TAG, "logEventStatus::" + key + "::" + value);
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        AnalyticsReporter.getInstance().trackEvent(key, map);
        UmengReporter umengReporter = UmengReporter.getInstance();
        if (umengReporter.application != null
                && !TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(value)) {
            MobclickAgent.onEvent(umengReporter.application, key, value);
            Log.d("ShareTraceUMEvent", key + "::" + value);
        }
    }

    /**
     * value must be a JSON object string, which Gson parses into a HashMap sent to both
     * AnalyticsReporter and UmengReporter. JSON numbers come back as Double, so {"level":3} gives
     * level=3.0. The engine_info key is skipped entirely. A parse failure is caught and printed,
     * and then neither reporter receives the event.
     */
    public static void logEventNormal(String key, String value) {
        Log.v(TAG, "logEventNormal::" + key + "::" + value);
        if (!"engine_info".equals(key)) {
            try {
                HashMap<String, Object> map = new Gson().fromJson(value, HashMap.class);
                AnalyticsReporter.getInstance().trackEvent(key, map);
                Log.v(TAG, "logUM::" + key + "::" + value);
                UmengReporter.getInstance().reportEventWithParams(key, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The map overload goes only to AnalyticsReporter, with no Umeng forwarding and no engine_info
     * filter.
     */
    public static void logEventNormal(String key, Map<String, Object> value) {
        Log.v(TAG, "logEventNormal");
        AnalyticsReporter.getInstance().trackEvent(key, value);
    }

    /**
     * arg is passed unchanged to getProduct; the purchase flow itself lives in
     * ShareTracePayManager.
     */
    public static void doPay(String arg) {
        Log.v(TAG, "doPay::" + arg);
        ShareTracePayManager.getInstance().getProduct(arg);
    }

    public static void doSub(String arg) {
        Log.v(TAG, "doSub::" + arg);
        ShareTracePayManager.getInstance().doSub(arg);
    }

    public static void purchaseComplete(String arg) {
        Log.v(TAG, "purchaseComplete::" + arg);
        ShareTracePayManager.getInstance().completePurchase(arg);
    }

    public static void queryIncomplete() {
        Log.v(TAG, "queryIncomplete");
        ShareTracePayManager.getInstance().doCheck();
    }

    public static boolean getSubsAvailable() {
        return ShareTracePayManager.getInstance().subsAvailable();
    }

    public static void toStore() {
        Log.v(TAG, "toStore");
        CoreSDK.getInstance().toStore();
    }

    public static void showADDebug() {
        CoreSDK.getInstance().showADDebug();
    }

    public static void Jump(String arg) {
        Log.v(TAG, "Jump::" + arg);
        CoreSDK.getInstance().jumpWeb(arg);
    }

    public static void setLogDebug(boolean arg) {
        Log.v(TAG, "setLogDebug");
    }

    public static void reportError(String arg) {
        Log.v(TAG, "reportError::" + arg);
    }

    public static void gameLog(String arg) {
        // Logs arg itself as the message under the bridge tag, with no prefix.
        Log.v(TAG, arg);
    }
}
