/*
 * Implements every lifecycle callback as a final empty method, so subclasses cannot override any
 * of them and each event does nothing. Only setContext has an effect: it stores the Context in the
 * public field, which the private getContext returns.
 */
package cn.net.solvono.sharetracesdk.activity.cocos.service;

import android.content.Context;

public abstract class BaseActivityHook implements ActivityLifecycle {
    /**
     * Public, so it can also be assigned directly without setContext; it stays null until one of
     * those happens.
     */
    public Context context = null;

    private Context getContext() {
        return context;
    }

    /**
     * Final, like every callback here, so subclasses cannot change how the Context is stored.
     */
    @Override
    public final void setContext( Context context) {
        this.context = context;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onRestart() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onNewIntent() {
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void onConfigurationChanged() {
    }

    @Override
    public final void onWindowFocusChanged() {
    }

    @Override
    public final void onActivityResult() {
    }
}
