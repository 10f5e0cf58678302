/*
 * Tests how Adjust attribution and AppsFlyer conversion data are stored in PreferenceStore,
 * recorded as sensors events, and passed to the game as callbacks. The helpers build inputs:
 * attribution parses Adjust JSON, conversion builds an ordered map, and appsFlyer launches, runs
 * GameBridge.init and clears Received before returning the AppsFlyer listener. Which turn callback
 * the game gets depends on the network, the AppsFlyer status and the value already stored.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Received;

/** J2 Adjust's attribution and J5 AppsFlyer's conversion data. */
public class AttributionTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static AdjustAttribution attribution(String json) {
        return new Gson().fromJson(json, AdjustAttribution.class);
    }

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String key throws ClassCastException. LinkedHashMap keeps insertion order, which matters
     * because sensors events are compared as strings.
     */
    private static Map<String, Object> conversion(Object... pairs) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put((String) pairs[i], pairs[i + 1]);
        return data;
    }

    private static AppsFlyerConversionListener appsFlyer() throws Exception {
        launch();
        GameBridge.init();
        settle();
        Received.clear();
        // The listener is read only after GameBridge.init and settle.
        return AppsFlyerLib.getInstance().conversionListener;
    }

    @Test
    public void adjustAttributionIsStoredTrackedAndSentToTheGame() throws Exception {
        launch();
        Adjust.attribute(attribution("{\"network\":\"Google Ads\",\"campaign\":\"spring\",\"adgroup\":\"g1\","
                + "\"creative\":\"c1\",\"adid\":\"adid-1\",\"costAmount\":NaN,\"costCurrency\":\"USD\"}"));
        settle();
        assertEquals("Google Ads", PreferenceStore.getString(app, "media_source", ""));
        assertEquals("open", PreferenceStore.getString(app, "adjust_config", ""));
        assertEquals("adid-1", PreferenceStore.getString(app, "adjust_adid", ""));
        assertTrue(Received.by("sensors").contains("super {\"$media_source\":\"Google Ads\"}"));
        assertTrue(Received.by("sensors").stream().anyMatch(e -> e.startsWith("adjust {") && e.contains("\"costAmount\":0")));
        // Without GameBridge.init in this test, a paid network sends no turn callback to the game.
        assertEquals(Collections.emptyList(), calls("onStuffTurnChanged"));
        assertTrue(calls("eventCallback").contains("{\"channel\":\"Google Ads\",\"campaign_name\":\"spring\","
                + "\"adgroup_name\":\"g1\",\"creative_name\":\"c1\",\"ad_cost\":\"0.0\",\"ad_cost_currency\":\"USD\"}"));
        assertTrue(calls("sdkIDs").get(calls("sdkIDs").size() - 1).endsWith("\"adid\":\"adid-1\"}"));
    }

    @Test
    public void anOrganicNetworkClosesAndAfterInitTheTurnReachesTheGame() throws Exception {
        launch();
        GameBridge.init();
        settle();
        Adjust.attribute(attribution("{\"network\":\"Google Organic Search\"}"));
        settle();
        // An organic network is stored in lower case but is sent to sensors as "organic", and it
        // sets the config to "close".
        assertEquals("google organic search", PreferenceStore.getString(app, "media_source", ""));
        assertEquals("close", PreferenceStore.getString(app, "adjust_config", ""));
        assertTrue(Received.by("sensors").contains("super {\"$media_source\":\"organic\"}"));
        assertEquals(Arrays.asList("false"), calls("onStuffTurnChanged"));
    }

    @Test
    public void noAttributionSendsFalseAndNoNetworkNothing() throws Exception {
        launch();
        // An attribution with no network records no adjust event, sends no campaign callback and
        // leaves adjust_config empty.
        Adjust.attribute(attribution("{\"campaign\":\"spring\"}"));
        settle();
        assertFalse(Received.by("sensors").stream().anyMatch(e -> e.startsWith("adjust")));
        assertFalse(calls("eventCallback").stream().anyMatch(e -> e.contains("campaign_name")));
        assertEquals("", PreferenceStore.getString(app, "adjust_config", ""));
        // A null attribution still sends a "false" turn to the game.
        Adjust.attribute(null);
        settle();
        assertEquals(Arrays.asList("false"), calls("onStuffTurnChanged"));
    }

    @Test
    public void appsFlyerFirstLaunchStoresTheSourceAndTurnsOpen() throws Exception {
        AppsFlyerConversionListener listener = appsFlyer();
        listener.onConversionDataSuccess(conversion("af_status", "Non-organic", "media_source", "fb", "is_first_launch", true));
        settle();
        assertEquals("fb", PreferenceStore.getString(app, "media_source", ""));
        assertEquals("open", PreferenceStore.getString(app, "appsflyer_config", ""));
        // The super property comes before the appsflyer event, and the event carries the
        // conversion map in its insertion order.
        assertEquals(Arrays.asList("super {\"$media_source\":\"fb\"}",
                "appsflyer {\"af_status\":\"Non-organic\",\"media_source\":\"fb\",\"is_first_launch\":true}"),
                Received.by("sensors"));
        assertEquals(Arrays.asList("true"), calls("onStuffTurnChanged"));
        // A later organic result does not undo the "open" stored on first launch.
        listener.onConversionDataSuccess(conversion("af_status", "Organic"));
        settle();
        assertEquals("open", PreferenceStore.getString(app, "appsflyer_config", ""));
    }

    @Test
    public void appsFlyerOrganicWithoutSourceCloses() throws Exception {
        // Organic data without a media_source is stored as "organic" and sends a "false" turn.
        appsFlyer().onConversionDataSuccess(conversion("af_status", "Organic"));
        settle();
        assertEquals("organic", PreferenceStore.getString(app, "media_source", ""));
        assertEquals(Arrays.asList("false"), calls("onStuffTurnChanged"));
    }

    @Test
    public void appsFlyerLaterLaunchesAndFailuresSendTheStoredTurns() throws Exception {
        // The value is preset to "open" so the test can check that later launches keep it.
        PreferenceStore.putString(app, "appsflyer_config", "open");
        AppsFlyerConversionListener listener = appsFlyer();
        // A non-first launch leaves the stored value unchanged and records nothing in sensors.
        listener.onConversionDataSuccess(conversion("af_status", "Organic", "is_first_launch", false));
        settle();
        assertEquals("open", PreferenceStore.getString(app, "appsflyer_config", ""));
        assertEquals(Collections.emptyList(), Received.by("sensors"));
        listener.onConversionDataFail("timeout");
        listener.onAttributionFailure("offline");
        settle();
        // Each failure is recorded as a sensors event with its message under errorMessage, and
        // neither one sends a turn callback.
        assertEquals(Arrays.asList("onConversionDataFail {\"errorMessage\":\"timeout\"}",
                "onAttributionFailure {\"errorMessage\":\"offline\"}"), Received.by("sensors"));
        assertEquals(Collections.emptyList(), calls("onStuffTurnChanged"));
    }
}
