/*
 * Drives GameBridge's event, callback and log entry points and checks what each analytics channel
 * and the game engine got, as recorded by the Received standin. The event tests settle the SDK's
 * background work and clear Received before acting, so only their own calls are compared. The
 * calls helper from SdkTest strips the escaping from Cocos-style callback lines recorded under
 * game.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;

import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Received;

/** J10 events, J17 callback delivery and J18 the game's log calls. */
public class EventsTest extends SdkTest {

    @Test
    public void onceOnlyEventsAreReportedOnceAndUmengSkipsThree() throws Exception {
        settle();
        Received.clear();
        for (String event : new String[]{"Paypal_client_open", "Paypal_client_open", "Paypal_homepage",
                "PayPal_impression", "PayPal_click", "PayPal_click", "level_start", "level_start"}) {
            GameBridge.logEvent(event);
        }
        // Sensors drops the repeat of each Paypal or PayPal event but keeps both level_start
        // calls.
        assertEquals(Arrays.asList("Paypal_client_open", "Paypal_homepage", "PayPal_impression", "PayPal_click",
                "level_start", "level_start"), Received.by("sensors"));
        // Umeng never gets the first three names, yet it gets both PayPal_click calls, so the
        // once-only rule holds for Sensors alone.
        assertEquals(Arrays.asList("PayPal_click", "PayPal_click", "level_start", "level_start"), Received.by("umeng"));
    }

    @Test
    public void statusAndNormalEventsReachSensorsAndUmeng() throws Exception {
        settle();
        Received.clear();
        GameBridge.logEventStatus("level", "3");
        GameBridge.logEventStatus("level", "");
        GameBridge.logEventNormal("level_end", "{\"level\": 3}");
        GameBridge.logEventNormal("engine_info", "{\"engine\": \"cocos\"}");
        GameBridge.logEventNormal("level_fail", "not json");
        Map<String, Object> map = new HashMap<>();
        map.put("score", 7);
        GameBridge.logEventNormal("level_score", map);
        // A status value is wrapped as a string under the event's own name, even when empty.
        // engine_info and the unparsable level_fail never reach Sensors, and a Map is sent like
        // JSON text.
        assertEquals(Arrays.asList("level {\"level\":\"3\"}", "level {\"level\":\"\"}", "level_end {\"level\":3}",
                "level_score {\"score\":7}"), Received.by("sensors"));
        // Umeng gets a status only when it is not empty. It gets level_end's params as a Map whose
        // number prints as 3.0. engine_info, level_fail and the Map event are absent.
        assertEquals(Arrays.asList("level 3", "level_end {level=3.0}"), Received.by("umeng"));
    }

    @Test
    public void callbacksReachTheEngineThatRunsTheGame() throws Exception {
        // A callback made before any game runs never turns up in the onReward list checked later.
        SDKCallbackManager.getInstance().callbackToGame("early", "x");
        launch();
        Received.clear();
        SDKCallbackManager.getInstance().callbackToGame("onReward", "a\"b\\c");
        settle();
        // The quote and backslash in a"b\c are escaped inside the JavaScript string literal, and
        // calls undoes that escaping.
        assertEquals(Arrays.asList("cc.SDKCallbackManager.onReward(\"a\\\"b\\\\c\")"), Received.by("game"));
        assertEquals(Arrays.asList("a\"b\\c"), calls("onReward"));
        // With ENGINE set to UNITY the callback goes only to the Unity channel, unescaped as
        // onReward(u). With ENGINE null, at the next call, it reaches both Cocos and Unity.
        SDKApplication.ENGINE = "UNITY";
        SDKCallbackManager.getInstance().callbackToGame("onReward", "u");
        SDKApplication.ENGINE = null;
        SDKCallbackManager.getInstance().callbackToGame("onReward", "both");
        settle();
        assertEquals(Arrays.asList("a\"b\\c", "both"), calls("onReward"));
        assertEquals(Arrays.asList("SDKCallbackManager.onReward(u)", "SDKCallbackManager.onReward(both)"), Received.by("unity"));
    }

    @Test
    public void theGamesLogCallsAreLogged() {
        GameBridge.gameLog("level 3 loaded");
        GameBridge.reportError("TypeError");
        GameBridge.setLogDebug(true);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareTraceGameBridge")) lines.add(item.msg);
        // gameLog logs its text as is, reportError adds the reportError:: prefix, and setLogDebug
        // logs only its name, not the flag.
        assertEquals(Arrays.asList("level 3 loaded", "reportError::TypeError", "setLogDebug"), lines);
        // None of these log calls sends a callback to the game.
        assertEquals(Collections.emptyList(), Received.by("game"));
    }
}
