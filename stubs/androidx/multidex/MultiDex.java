package androidx.multidex;

import android.content.Context;

import standin.Received;

/**
 * Stand-in for androidx multidex: on Android 5 and later multidex is built in, so install only
 * prints that it was asked.
 */
public final class MultiDex {

    public static void install(Context context) {
        Received.log("multidex", "install");
    }
}
