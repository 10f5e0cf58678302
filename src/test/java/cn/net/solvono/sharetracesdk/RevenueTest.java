/*
 * Checks the Firebase revenue events that TaichiTool sends: one per ad impression, a running total
 * sent once it reaches a cent, and daily tiers. The tiers come from a thresholds JSON supplied by
 * Remote Config or set in SDKApplication.thresholds. Each tier fires at most once in a day window,
 * which is kept as onedaystart and onedayend in PreferenceStore.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import standin.Received;

/** J9 ad revenue to Firebase: per impression, the carried total and the day's tiers. */
public class RevenueTest extends SdkTest {
    private final TaichiTool taichi = TaichiTool.getInstance();

    @Test
    public void aShownAdLogsItsRevenueAndTheThresholdsComeFromRemoteConfig() throws Exception {
        // Published before launch so the thresholds are in place when the ad is shown, and emptied
        // at the end so later tests do not see them.
        FirebaseRemoteConfig.publish("thresholds", "{\"top50\":0.01,\"top40\":0.05}");
        launch();
        Received.clear();
        GameBridge.showRewardedVideoAd("shop");
        settle();
        // A 0.012 rewarded impression crosses top50 at 0.01 but not top40 at 0.05, and it is over
        // a cent on its own, so the total is sent. The total passes through a float, hence the
        // cast.
        assertEquals(Arrays.asList(
                "Ad_Impression_Revenue Bundle[{adFormat=Rewarded, adNetwork=AppLovin, value=0.012, currency=USD}]",
                "AdLTV_OneDay_Top50Percent Bundle[{value=0.01, currency=USD}]",
                "Total_Ads_Revenue_001 Bundle[{value=" + (double) 0.012f + ", currency=USD}]"), Received.by("firebase"));
        FirebaseRemoteConfig.publish("thresholds", "");
    }

    @Test
    public void smallRevenueIsCarriedUntilItReachesACent() throws Exception {
        settle();
        Received.clear();
        // 0.004 + 0.005 = 0.009 stays under a cent, so nothing is sent. Adding 0.002 makes 0.011,
        // which is sent once. A following 0.009 alone is not sent, so the carried sum starts again
        // after each send.
        taichi.reportTotal(0.004);
        taichi.reportTotal(0.005);
        assertEquals(Collections.emptyList(), Received.by("firebase"));
        taichi.reportTotal(0.002);
        assertEquals(1, Received.by("firebase").size());
        assertTrue(Received.by("firebase").get(0).startsWith("Total_Ads_Revenue_001 Bundle[{value=0.0110"));
        taichi.reportTotal(0.009);
        assertEquals(1, Received.by("firebase").size());
    }

    @Test
    public void eachTierFiresOnceADayAsTheDaysTotalCrossesIt() throws Exception {
        settle();
        Received.clear();
        // The tiers are 0.01, 0.02, 0.04 and 0.1. A day total of 0.005 crosses none. Adding 0.04
        // makes 0.045, which crosses the first three at once, and each is reported at its
        // threshold, not at the total.
        SDKApplication.thresholds = "{\"top50\":0.01,\"top40\":0.02,\"top20\":0.04,\"top10\":0.1}";
        taichi.reportThreshold(0.005);
        assertEquals(Collections.emptyList(), Received.by("firebase"));
        taichi.reportThreshold(0.04);
        assertEquals(Arrays.asList("AdLTV_OneDay_Top50Percent Bundle[{value=0.01, currency=USD}]",
                "AdLTV_OneDay_Top40Percent Bundle[{value=0.02, currency=USD}]",
                "AdLTV_OneDay_Top20Percent Bundle[{value=0.04, currency=USD}]"), Received.by("firebase"));
        // The total of 0.055 crosses no new tier, and tiers that already fired stay quiet.
        taichi.reportThreshold(0.01);
        assertEquals(3, Received.by("firebase").size());
        long day = 24 * 3600 * 1000L;
        // Moving the stored day window a day into the past starts a new day. 0.015 alone crosses
        // top50 again, so the day's total was reset.
        PreferenceStore.putLong(RuntimeEnvironment.getApplication(), "onedaystart", System.currentTimeMillis() - 2 * day);
        PreferenceStore.putLong(RuntimeEnvironment.getApplication(), "onedayend", System.currentTimeMillis() - day);
        taichi.reportThreshold(0.015);
        assertEquals("AdLTV_OneDay_Top50Percent Bundle[{value=0.01, currency=USD}]", Received.by("firebase").get(3));
        assertEquals(4, Received.by("firebase").size());
    }
}
