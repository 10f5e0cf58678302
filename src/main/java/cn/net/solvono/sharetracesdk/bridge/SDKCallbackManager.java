/*
 * Sends a named event with a string payload to the game engine chosen by SDKApplication.ENGINE:
 * COCOS goes to JavaScript, UNITY goes to UnitySendMessage, and any other value goes to both. Each
 * path catches NoClassDefFoundError as well as exceptions, so a missing engine library is logged
 * instead of crashing.
 */
package cn.net.solvono.sharetracesdk.bridge;

import android.util.Log;

import cn.net.solvono.sharetracesdk.SDKApplication;

import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SDKCallbackManager {
    private static SDKCallbackManager manager = new SDKCallbackManager();

    private SDKCallbackManager() {
    }

    public static SDKCallbackManager getInstance() {
        return manager;
    }

    public void callbackToGame(String callbackName, String data) {
        String engine = SDKApplication.ENGINE;
        if ("COCOS".equals(engine)) {
            callbackToCocos(callbackName, data);
        } else if ("UNITY".equals(engine)) {
            callbackToUnity(callbackName, data);
        } else {
            callbackToCocos(callbackName, data);
            callbackToUnity(callbackName, data);
        }
    }

    private void callbackToCocos(String callbackName, String data) {
        try {
            // Without a Cocos activity, the call is dropped without logging.
            if (Cocos2dxHelper.getActivity() == null) {
                return;
            }
            // Backslashes are escaped before quotes so the added escapes are not doubled. For
            // example, data a"b becomes cc.SDKCallbackManager.onReward("a\"b"), evaluated on the
            // GL thread.
            Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("cc.SDKCallbackManager." + callbackName + "(\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\")"));
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            Log.e("ShareTrace2Game", "ShareTrace2Game::" + e.getMessage());
        }
    }

    private void callbackToUnity(String callbackName, String data) {
        try {
            // Delivers to the Unity GameObject named SDKCallbackManager, calling the method named
            // callbackName with data.
            UnityPlayer.UnitySendMessage("SDKCallbackManager", callbackName, data);
        } catch (NoClassDefFoundError | Exception e) {
            Log.e("ShareTrace2Game", "ShareTrace2Game::" + e.getMessage());
        }
    }
}
