package org.cocos2dx.lib;

import standin.Received;

/** Stand-in for the game's script side of Cocos2d-x: each line it is asked to run is printed and kept. */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String js) {
        Received.log("game", js);
    }
}
