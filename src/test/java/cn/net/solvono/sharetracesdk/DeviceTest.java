/*
 * Tests the GameBridge and AppActivity calls that act on the device: opening the store, a web page
 * and the ad mediation debugger, vibrating, copying to the clipboard, and checking the network.
 * Each test calls launch first and then checks the intents, clipboard, vibrator and connectivity
 * state through Robolectric shadows.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import cn.net.solvono.sharetracesdk.activity.cocos.AppActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import standin.Received;

/** J15 the store, web pages and the ad debugger; J16 vibration, the clipboard and the network. */
public class DeviceTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storeWebAndDebuggerOpen() throws Exception {
        launch();
        GameBridge.toStore();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store intent opens the app's own package id as a market URI, addressed to the Play
        // Store package.
        assertEquals("market://details?id=cn.net.solvono.sharetracesdk", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // An empty URL starts no activity at all.
        GameBridge.Jump("");
        assertNull(shadowOf(app).getNextStartedActivity());
        GameBridge.Jump("https://example.org/");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/", web.getDataString());
        GameBridge.showADDebug();
        // The debugger call is checked through the last event recorded for applovin.
        assertEquals("mediation debugger shown", Received.by("applovin").get(Received.by("applovin").size() - 1));
    }

    @Test
    public void vibrationClipboardAndNetwork() throws Exception {
        launch();
        AppActivity.vibrate(200);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibrator must report exactly the requested 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        AppActivity.JavaCopy("hello");
        // Settling lets any work queued by the copy run before the clipboard is read.
        settle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(AppActivity.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        // Clearing every network makes isNetworkAvailable false straight away, before any
        // broadcast is sent.
        assertFalse(AppActivity.isNetworkAvailable());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // The broadcast reaches the activity's receiver, which logs the new state; the last log
        // under the "AppActivity__" tag must show false.
        assertEquals(" network changed false", ShadowLog.getLogsForTag("AppActivity__").get(
                ShadowLog.getLogsForTag("AppActivity__").size() - 1).msg);
        assertEquals(Arrays.asList(), Received.by("device"));
    }
}
