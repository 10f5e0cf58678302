/*
 * Tests the rewarded, interstitial and banner ad flows through GameBridge's static calls. They
 * check the callbacks the game receives (calls), the events recorded by Received, and whether a
 * reload retry is waiting on the main looper. nextTask turns the looper's next scheduled time into
 * a delay, so a zero delay means no retry is pending. Each test starts with launch, and most clear
 * Received so only their own actions count.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.net.solvono.sharetracesdk.activity.cocos.AppActivity;
import cn.net.solvono.sharetracesdk.ads.BannerAdListener;
import cn.net.solvono.sharetracesdk.ads.BannerAdManager;
import cn.net.solvono.sharetracesdk.ads.InterstitialAdManager;
import cn.net.solvono.sharetracesdk.ads.RewardedAdListener;
import cn.net.solvono.sharetracesdk.ads.RewardedAdManager;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Received;

/** J6 rewarded video, J7 interstitial and J8 banner, through GameBridge. */
public class AdsTest extends SdkTest {

    /**
     * getNextScheduledTaskTime gives an absolute uptime, or zero when nothing is queued. Zero is
     * kept as is; otherwise the current uptime is subtracted. For example, a task at 12000 ms with
     * the clock at 7000 ms gives 5 s.
     */
    private static Duration nextTask() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return next.isZero() ? next : next.minusMillis(SystemClock.uptimeMillis());
    }

    @Test
    public void rewardedVideoPlaysRewardsClosesAndReloads() throws Exception {
        launch();
        Received.clear();
        assertTrue(GameBridge.hasRewardedVideoAd("shop"));
        GameBridge.showRewardedVideoAd("shop");
        settle();
        assertEquals(Arrays.asList("shop"), calls("onRewardedVideoAdPlayStart"));
        assertEquals(Arrays.asList("shop"), calls("onReward"));
        assertEquals(Arrays.asList("shop"), calls("onRewardedVideoAdClosed"));
        // The expected callbacks are compared as whole strings, so key order matters. A request
        // carries only the unit, while impression, reward and fill also carry the platform, unit
        // id and revenue.
        String unit = "\"media\":\"max\",\"media_unit_id\":\"rewarded_unit\"";
        String paid = unit + ",\"ad_platform\":\"AppLovin\",\"ad_unit_id\":\"rewarded_unit\",\"ad_revenue\":0.012}";
        assertEquals(Arrays.asList("{\"ad_event\":\"request\",\"ad_type\":\"video\"," + unit + "}",
                "{\"ad_event\":\"impression\",\"ad_type\":\"video\"," + paid,
                "{\"ad_event\":\"reward\",\"ad_type\":\"video\"," + paid,
                "{\"ad_event\":\"fill\",\"ad_type\":\"video\"," + paid), calls("eventCallback"));
        List<String> sensors = Received.by("sensors");
        // The first four sensors events must come in this order; the reward success event may
        // appear anywhere after them.
        assertEquals(Arrays.asList("PayPal_impression", "PayPal_click", "click_reward {\"gameEntry\":\"shop\"}",
                "PayPal_reward_show"), sensors.subList(0, 4));
        assertTrue(sensors.contains("PayPal_reward_success"));
        // After closing, the next ad is already loaded and no retry is queued.
        assertTrue(RewardedAdManager.getInstance().rewardedAd.isReady());
        assertEquals(Duration.ZERO, nextTask());
        Received.clear();
        // With Received cleared, an empty placement reports nothing to sensors.
        GameBridge.hasRewardedVideoAd("");
        assertEquals(Collections.emptyList(), Received.by("sensors"));
    }

    @Test
    public void anAdNotReadyKeepsThePlacementLoadsAndIsRetriedUntilLoaded() throws Exception {
        AppActivity activity = launch();
        RewardedAdManager manager = RewardedAdManager.getInstance();
        manager.rewardedAd = MaxRewardedAd.getInstance("late_unit", activity);
        manager.rewardedAd.setListener(new RewardedAdListener(manager));
        Received.clear();
        GameBridge.showRewardedVideoAd("level_2");
        // An ad that is not ready still records the placement and starts nothing.
        assertEquals("level_2", manager.callbackData);
        assertEquals(Collections.emptyList(), calls("onRewardedVideoAdPlayStart"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.rewardedAd.isReady());
        MaxRewardedAd loaded = manager.rewardedAd;
        manager.rewardedAd = null;
        // While rewardedAd is null, the retry reschedules itself, so after 5 s another task is
        // still 5 s away.
        manager.scheduleRetry();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ofSeconds(5), nextTask());
        manager.rewardedAd = loaded;
        // A successful load removes the pending retry, leaving the queue empty.
        new RewardedAdListener(manager).onAdLoaded(new MaxAd("late_unit", MaxAdFormat.REWARDED, "AppLovin", 0.0));
        assertEquals(Duration.ZERO, nextTask());
    }

    @Test
    public void interstitialShowsClosesAndIsRetriedUntilReady() throws Exception {
        launch();
        Received.clear();
        assertTrue(GameBridge.hasInterstitialAd("level_end"));
        GameBridge.showInterstitialAd("level_end");
        settle();
        assertEquals(Arrays.asList("level_end"), calls("onInterstitialAdShow"));
        assertEquals(Arrays.asList("level_end"), calls("onInterstitialAdClose"));
        List<String> events = calls("eventCallback");
        assertEquals(Arrays.asList("request", "impression", "close", "fill"),
                Arrays.asList(events.stream().map(e -> e.split("\"")[3]).toArray()));
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        // Closing queues a reload check 5 s out; once that runs, nothing is left queued.
        assertEquals(Duration.ofSeconds(5), nextTask());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, nextTask());
        GameBridge.showInterstitialAd("menu");
        settle();
        manager.ad = null;
        // With the ad cleared, the retry keeps rescheduling every 5 s and the "menu" placement is
        // kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ofSeconds(5), nextTask());
        assertEquals("menu", manager.placement);
    }

    @Test
    public void bannerShowsAtTheBottomOnceClicksAndCloses() throws Exception {
        AppActivity activity = launch();
        BannerAdManager banner = BannerAdManager.getInstance();
        GameBridge.showBannerAd();
        // A second show call before settling still yields one onBannerShow and one view.
        GameBridge.showBannerAd();
        settle();
        View view = banner.adView;
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(banner.screenWidth, params.width);
        assertEquals(banner.adHeight, params.height);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(Arrays.asList(""), calls("onBannerShow"));
        // The last firebase event must be the banner's impression revenue.
        assertTrue(Received.by("firebase").get(Received.by("firebase").size() - 1).startsWith("Ad_Impression_Revenue"));
        view.performClick();
        assertEquals(Arrays.asList(""), calls("onBannerClicked"));
        GameBridge.dismissBannerAd();
        settle();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(Arrays.asList(""), calls("onBannerClose"));
        // After a load failure, show neither reveals the view nor sends another onBannerShow.
        new BannerAdListener(banner).onAdLoadFailed("banner_unit", new MaxError(204, "no fill"));
        GameBridge.showBannerAd();
        settle();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(Arrays.asList(""), calls("onBannerShow"));
    }

    @Test
    public void aRequestCallbackCarriesOnlyTheUnit() throws Exception {
        launch();
        Received.clear();
        MaxAd ad = new MaxAd("u", MaxAdFormat.INTERSTITIAL, "Net", 0.5);
        // Request and close callbacks carry only the unit, even when an ad object is given. An
        // empty event name sends nothing, so three of the four calls produce a callback.
        AnalyticsReporter.sendAdEventCallback("request", "inter", "u", ad);
        AnalyticsReporter.sendAdEventCallback("click", "inter", "u", ad);
        AnalyticsReporter.sendAdEventCallback("close", "inter", "u", null);
        AnalyticsReporter.sendAdEventCallback("", "inter", "u", ad);
        String unit = "\"ad_type\":\"inter\",\"media\":\"max\",\"media_unit_id\":\"u\"";
        assertEquals(Arrays.asList("{\"ad_event\":\"request\"," + unit + "}",
                "{\"ad_event\":\"click\"," + unit + ",\"ad_platform\":\"Net\",\"ad_unit_id\":\"u\",\"ad_revenue\":0.5}",
                "{\"ad_event\":\"close\"," + unit + "}"), calls("eventCallback"));
    }
}
