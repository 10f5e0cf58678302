package com.unity3d.player;

import standin.Received;

/** Stand-in for Unity's player: each message sent to the game is printed and kept. */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Received.log("unity", gameObject + "." + method + "(" + message + ")");
    }
}
