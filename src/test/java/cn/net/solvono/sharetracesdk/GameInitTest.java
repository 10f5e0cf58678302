/*
 * Checks what GameBridge.init sends back to the game once the app has launched against the standin
 * GameServer: the plugin version, the server's okState, the redeem turn as a boolean and the
 * device ids. The turn is also stored under server_config and reported to Sensors. A turn already
 * stored under appsflyer_config is sent before the server's, and a value equal to the last one
 * sent is not sent again.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import standin.GameServer;
import standin.Received;

/** J4 GameBridge.init: the version, the server's okState and redeem turn, the ids. */
public class GameInitTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initTellsTheGameVersionOkStateTurnAndIds() throws Exception {
        // The Android id set here comes back as idfv. idfa is whatever gaid the SDK stored, so the
        // test reads it back instead of fixing it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        GameServer.okState = "{\"ok\":1}";
        GameServer.redeem = "open";
        launch();
        GameBridge.init();
        settle();
        assertEquals(Arrays.asList("1.0.0"), calls("onPluginInitSuccess"));
        assertEquals(Arrays.asList("{\"ok\":1}"), calls("okState"));
        // A redeem of open reaches the game as true.
        assertEquals(Arrays.asList("true"), calls("onStuffTurnChanged"));
        assertTrue(Received.by("sensors").contains("server_config {\"redeem\":\"open\"}"));
        String gaid = PreferenceStore.getString(app, "gaid", "");
        assertEquals(Arrays.asList("{\"idfa\":\"" + gaid + "\",\"idfv\":\"android-id\"}"), calls("sdkIDs"));
        assertEquals("open", PreferenceStore.getString(app, "server_config", ""));
    }

    @Test
    public void theStoredTurnIsSentFirstThenTheServersAndARepeatIsNot() throws Exception {
        PreferenceStore.putString(app, "appsflyer_config", "close");
        GameServer.redeem = "open";
        launch();
        GameBridge.init();
        settle();
        // The stored close goes out first as false, then the server's open as true. A second init
        // with the same answer adds nothing, and a later close adds false.
        assertEquals(Arrays.asList("false", "true"), calls("onStuffTurnChanged"));
        GameBridge.init();
        settle();
        assertEquals(Arrays.asList("false", "true"), calls("onStuffTurnChanged"));
        GameServer.redeem = "close";
        GameBridge.init();
        settle();
        assertEquals(Arrays.asList("false", "true", "false"), calls("onStuffTurnChanged"));
    }

    @Test
    public void noTurnAtAllSendsNothingAndABadServerAnswerIsReported() throws Exception {
        launch();
        GameBridge.init();
        settle();
        assertEquals(Collections.emptyList(), calls("onStuffTurnChanged"));
        assertEquals(Collections.emptyList(), calls("okState"));
        // With no redeem set, the server's answer lacks the key, and the JSON error message goes
        // to Sensors; no turn or okState is sent.
        assertTrue(Received.by("sensors").contains("get_server_error {\"error_msg\":\"No value for redeem\"}"));
    }
}
