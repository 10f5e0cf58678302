package androidx.multidex;

import android.content.Context;

/** Stand-in for androidx multidex: on Android 5 and later multidex is built in, so install has nothing to do. */
public final class MultiDex {

    public static void install(Context context) {
    }
}
