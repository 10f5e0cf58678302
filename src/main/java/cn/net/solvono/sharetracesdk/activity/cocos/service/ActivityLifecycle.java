/*
 * Declares no-argument activity lifecycle callbacks plus setContext, so an implementation receives
 * no event data and can reach Android only through the Context handed to setContext.
 */
package cn.net.solvono.sharetracesdk.activity.cocos.service;

import android.content.Context;

//统一管理回调
public interface ActivityLifecycle {
    void onStart();

    void onStop();

    void onPause();

    void onCreate();

    void setContext( Context context);

    void onResume();

    void onRestart();

    void onDestroy();

    void onBackPressed();

    void onNewIntent();

    void onLowMemory();

    void onConfigurationChanged();

    void onWindowFocusChanged();

    void onActivityResult();
}
