/*
 * A single Robolectric test that runs the app from a script file. play configures logging, the
 * game server, a remote-config "thresholds" value and a fixed Android ID, then opens AppActivity.
 * Each remaining script line goes either to call, which invokes a static method by reflection, or
 * to outside, which fakes an external event. After every line, settle drains pending work and
 * device prints any started activities, clipboard changes and vibration, so each line's effects
 * appear before the next line runs. The activity controller, the saved networks and the last
 * clipboard text persist across lines.
 */
package cn.net.solvono.sharetracesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.solvono.sharetracesdk.activity.cocos.AppActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.GameServer;
import standin.Received;

/**
 * The start: runs the SDK as a phone runs a game that embeds it. Robolectric has made
 * SDKApplication from the manifest; this starts AppActivity, then plays the game's script
 * (-Dscript=FILE), one call of GameBridge or AppActivity a line. Lines that begin with @ play the
 * outside parties' part: the player, the device, the attribution services, the store and the
 * game's server. What reaches the game, the analytics SDKs and the device is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> activity;
    private final Map<Network, NetworkInfo> networks = new HashMap<>();
    /**
     * The last clipboard text printed; an unchanged clipboard is not printed again after later
     * lines.
     */
    private CharSequence clipboard;

    @Test
    public void play() throws Exception {
        // Sends Robolectric's log output to stdout so SDK logs appear in order with the script
        // echo.
        ShadowLog.stream = System.out;
        GameServer.install();
        // Both are null when the system property is not set.
        GameServer.redeem = System.getProperty("redeem");
        GameServer.okState = System.getProperty("okstate");
        FirebaseRemoteConfig.publish("thresholds", System.getProperty("thresholds", ""));
        // Set before the activity starts so the SDK reads the same Android ID on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Settling before the activity starts lets the application's own startup work finish
        // first.
        SdkTest.settle();
        System.out.println("> the player opens the game");
        // visible() attaches the window, which "@click" needs in order to search the view tree.
        activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().visible();
        SdkTest.settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "src/start/sample.script")))) {
            // Blank lines and comment lines are skipped without being echoed.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // The first word is the party and the rest of the line, possibly empty, is its
            // argument. For example, "@wait 5" gives "@wait" and "5", and "@background" gives
            // "@background" and "".
            if (line.startsWith("@")) outside(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
            else call(line);
            SdkTest.settle();
            device();
        }
    }

    /** A line of the game's script: a static method of GameBridge or AppActivity and its arguments. */
    private void call(String line) throws Exception {
        // The first word names the method. GameBridge is searched before AppActivity, and the
        // first method with that name that takes no Map parameter is used.
        String name = line.split(" ", 2)[0];
        for (Class<?> type : new Class<?>[]{GameBridge.class, AppActivity.class}) {
            for (Method method : type.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (!method.getName().equals(name) || Arrays.asList(params).contains(Map.class)) continue;
                // Splitting into at most as many pieces as there are parameters keeps spaces in
                // the last argument. For example, "Jump a b" against one String parameter passes
                // "a b".
                String[] words = params.length == 0 ? new String[0] : line.substring(name.length()).trim().split(" ", params.length);
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    // A missing word becomes "". For a boolean that gives false; for an int,
                    // Integer.parseInt throws and the run ends.
                    String word = i < words.length ? words[i] : "";
                    args[i] = params[i] == int.class ? Integer.parseInt(word) : params[i] == boolean.class ? Boolean.parseBoolean(word) : word;
                }
                // A null target works only for static methods.
                Object result = method.invoke(null, args);
                // Any non-void result is printed, including null.
                if (method.getReturnType() != void.class) System.out.println("returned  " + result);
                return;
            }
        }
        // An unknown name is reported and the script continues.
        System.out.println("no such call: " + name);
    }

    /** A line that plays an outside party's part. */
    private void outside(String who, String what) throws Exception {
        switch (who) {
            case "@adjust":
                Adjust.attribute(new Gson().fromJson(what, AdjustAttribution.class));
                break;
            case "@appsflyer":
                // Gson turns the JSON object into a Map. JSON numbers in it arrive as Double, and
                // true/false arrive as Boolean.
                AppsFlyerLib.getInstance().conversionListener.onConversionDataSuccess(
                        new Gson().fromJson(what, new TypeToken<Map<String, Object>>() {}.getType()));
                break;
            case "@appsflyer-fail":
                AppsFlyerLib.getInstance().conversionListener.onConversionDataFail(what);
                break;
            case "@store":
                BillingClient.list(what);
                break;
            case "@server-redeem":
                // An empty argument sets redeem back to null.
                GameServer.redeem = what.isEmpty() ? null : what;
                break;
            case "@click":
                // The first visible view, in depth-first order, whose class simple name or
                // TextView text matches the argument exactly.
                View view = find(activity.get().getWindow().getDecorView(), what);
                System.out.println(view == null ? "nothing on screen says " + what : "tapped    " + view.getClass().getSimpleName());
                if (view != null) view.performClick();
                break;
            case "@wait":
                // Advances the main looper clock by whole seconds and runs every task that falls
                // due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(what)));
                break;
            case "@background":
                // Settling between stop and restart lets work posted on stop run while the app is
                // in the background.
                activity.pause().stop();
                SdkTest.settle();
                activity.restart().start().resume();
                break;
            case "@network":
                // Only the exact word "on" restores the network; any other argument takes it down.
                network("on".equals(what));
                break;
            default:
                System.out.println("no such party: " + who);
        }
    }

    /** A shown view whose text is that, or whose class is so named. */
    private static View find(View view, String what) {
        // A view that is INVISIBLE or GONE ends the search for its whole subtree, so hidden
        // children are never tapped.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getClass().getSimpleName().equals(what)
                || (view instanceof TextView && what.contentEquals(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The device loses or gets back its networks, and says so. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            // Adds back the networks saved by the last "off". If none were saved, the active
            // network info becomes null.
            networks.forEach((network, info) -> shadowOf(cm).addNetwork(network, info));
            // With several saved networks, HashMap order decides which one becomes active.
            shadowOf(cm).setActiveNetworkInfo(networks.values().stream().findFirst().orElse(null));
        } else {
            // Saves each network with its info before clearing, so a later "on" restores the same
            // objects.
            for (Network network : cm.getAllNetworks()) networks.put(network, cm.getNetworkInfo(network));
            shadowOf(cm).clearAllNetworks();
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // Sends the connectivity broadcast so registered receivers react as they would on a
        // device.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** What reached the device: started activities, the clipboard, vibration. */
    private void device() {
        // Drains every activity started since the last line, not only the first.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            Received.log("device", "started " + intent.getAction() + " " + intent.getDataString()
                    + (intent.getPackage() == null ? "" : " in " + intent.getPackage()));
        }
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is read.
        CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
        // Logs only when the text differs from the last one seen; clearing the clipboard logs
        // nothing.
        if (text != null && !text.equals(clipboard)) Received.log("device", "clipboard " + text);
        clipboard = text;
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).isVibrating()) {
            Received.log("device", "vibrating " + shadowOf(vibrator).getMilliseconds() + " ms");
            // Advances the clock by the vibration length so that time has passed before the next
            // line.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shadowOf(vibrator).getMilliseconds()));
        }
    }
}
