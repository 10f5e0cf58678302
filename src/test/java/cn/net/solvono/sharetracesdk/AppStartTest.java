/*
 * Tests application startup and AppActivity launch. Robolectric builds SDKApplication from the
 * manifest, so startup has already run when a test begins, and settle lets its queued work finish.
 * The checks cover config loading, the init lines recorded for sensors, umeng and adjust, the
 * advertising id being stored and sent to the game, the first-launch time being kept, and the ads
 * and network receiver set up by the activity.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;

import cn.net.solvono.sharetracesdk.activity.cocos.AppActivity;
import cn.net.solvono.sharetracesdk.ads.BannerAdManager;
import cn.net.solvono.sharetracesdk.ads.InterstitialAdManager;
import cn.net.solvono.sharetracesdk.ads.RewardedAdManager;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;
import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

import standin.Received;

/** J1 app start and J3 activity start. */
public class AppStartTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsSensorsAdvertisingIdUmengAndAdjustFromConfig() throws Exception {
        // Settling first lets the advertising-id lookup and the other queued startup work complete
        // before any assertion.
        settle();
        assertTrue(app instanceof SDKApplication);
        assertEquals("adjust_app_token", ConfigurationModel.getConfig().getProject().getId2());
        // Reading the stored gaid keeps the expected strings independent of its value.
        String gaid = PreferenceStore.getString(app, "gaid", "");
        assertEquals(Arrays.asList(
                "start https://sensors.example/sa?project=default autoTrack=3 crash=true log=true flushBulkSize=50 flushInterval=15000 gzip=true",
                "super {\"$gaid\":\"" + gaid + "\"}",
                "install AppInstall {\"$gaid\":\"" + gaid + "\"}"), Received.by("sensors"));
        assertEquals(Arrays.asList("init umeng_app_key channel en_US"), Received.by("umeng"));
        assertTrue(Received.by("adjust").get(0).startsWith("start adjust_app_token production needsCost=true"));
        assertEquals(Arrays.asList("SDKCallbackManager.sdkIDs({\"idfa\":\"" + gaid + "\"})"), Received.by("unity"));
        // Startup must store a first-launch time that is not 0, the default for an unset key.
        assertNotEquals(0L, PreferenceStore.getLong(app, "timeMillis"));
    }

    @Test
    public void withoutPlayServicesAPlainInstallAndGaidErrorAndTheFirstLaunchTimeKept() throws Exception {
        // A preset time checks that running startup again does not overwrite an existing
        // first-launch time.
        PreferenceStore.putLong(app, "timeMillis", 42L);
        Received.clear();
        // The finally block restores the static flag so later tests still see play services.
        AdvertisingIdClient.playServicesInstalled = false;
        try {
            // Calling onCreate again re-runs startup on the same application object.
            app.onCreate();
            settle();
        } finally {
            AdvertisingIdClient.playServicesInstalled = true;
        }
        List<String> sensors = Received.by("sensors");
        assertTrue(sensors.contains("install AppInstall"));
        assertTrue(sensors.get(sensors.size() - 1).startsWith("gaid_error {"));
        assertEquals(42L, PreferenceStore.getLong(app, "timeMillis"));
    }

    @Test
    public void multidexIsInstalledWhenTheBaseContextIsAttachedBeforeOnCreate() {
        Received.clear();
        // Attaching a base context to a fresh instance installs multidex and records nothing from
        // firebase, which shows firebase setup does not happen at attach time.
        new SDKApplication().attachBaseContext(app.getBaseContext());
        assertEquals(Arrays.asList("install"), Received.by("multidex"));
        assertTrue(Received.by("firebase").isEmpty());
    }

    @Test
    public void activityStartMakesTheAdsAndServicesAndListensToTheNetwork() throws Exception {
        AppActivity activity = launch();
        assertEquals("COCOS", SDKApplication.ENGINE);
        assertTrue(Received.by("applovin").contains("initialized"));
        assertTrue(RewardedAdManager.getInstance().rewardedAd.isReady());
        assertTrue(InterstitialAdManager.getInstance().ad.isReady());
        BannerAdManager banner = BannerAdManager.getInstance();
        assertSame(activity.findViewById(android.R.id.content), banner.container);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, banner.screenWidth);
        // The banner is 50 dp converted to pixels and rounded. For example, density 2.625 gives
        // round(131.25) = 131.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.adHeight);
        assertEquals(Arrays.asList("autoLogAppEvents true", "advertiserIDCollection true"), Received.by("facebook"));
        boolean listening = false;
        // Passes if any registered receiver is AppActivity's network receiver.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            listening |= receiver instanceof AppActivity.NetworkStateReceiver;
        }
        assertTrue(listening);
    }
}
