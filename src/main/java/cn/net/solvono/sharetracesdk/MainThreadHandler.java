/*
 * Exposes one shared Handler on the main Looper, so code running on any thread can post work to
 * the UI thread.
 */
package cn.net.solvono.sharetracesdk;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}
