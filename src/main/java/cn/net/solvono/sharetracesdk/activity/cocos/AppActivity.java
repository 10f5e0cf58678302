/*
 * Hosts the Cocos2d-x game view and connects it to the SDK. Creation initializes CoreSDK, hands
 * this activity to ServiceRegistry and its hooks as their context, and starts listening for
 * connectivity broadcasts. onCreateView builds the GL surface and calls ServiceRegistry.init,
 * which loads the hook list from project.json. The static methods use the static app field, set at
 * the start of onCreate, to give the game side vibration, clipboard copy and a connectivity check.
 * onResume and onActivityResult also forward to CoreSDK.
 */
package cn.net.solvono.sharetracesdk.activity.cocos;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import cn.net.solvono.sharetracesdk.CoreSDK;
import cn.net.solvono.sharetracesdk.SDKApplication;
import cn.net.solvono.sharetracesdk.activity.cocos.service.BaseActivityHook;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**用于主Activity的新代理 代理*/
public class AppActivity extends Cocos2dxActivity {

    /**
     * Static, so that onDestroy on the root instance can unregister the receiver its onCreate
     * registered.
     */
    private static NetworkStateReceiver broadcastReceiver;
    /**
     * Holds the last connectivity result seen by the receiver. It starts as true, so the first
     * broadcast logs a change only if the network is down.
     */
    private static boolean isNetworkEnable=true;
    private static String TAG="AppActivity__";
    /**
     * Replaced by each newly created instance, including instances that are not the task root and
     * skip the rest of onCreate.
     */
    public static AppActivity app = null;
    protected void onCreate(final Bundle savedInstanceState) {
        app = this;
        super.onCreate(savedInstanceState);
        // An instance that is not the task root skips SDK init, hook setup and receiver
        // registration. onDestroy makes the same check, so it only unregisters a receiver that
        // this path registered.
        if (!isTaskRoot()) {
            return;
        }
        SDKApplication.ENGINE="COCOS";
        //添加sdk基本获取
        CoreSDK.getInstance().init(this);
        // registry.services must already have been loaded by ServiceRegistry.init, called from
        // onCreateView, because iterating a null list throws.
        final ServiceRegistry registry = ServiceRegistry.getInstance();
        registry.context = this;
        for (final BaseActivityHook service : registry.services) {
            service.context = this;
        }
        //监听网络情况
        broadcastReceiver = new NetworkStateReceiver();
        // Wi-Fi state changes and general connectivity changes go to one receiver, which uses the
        // action to decide what to log.
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver,filter );
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // Loads the hooks from the assets with this activity as context, which fills the services
        // list that the lifecycle methods iterate.
        ServiceRegistry.getInstance().init(this);

        return glSurfaceView;
    }

    protected void onResume() {
        super.onResume();
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
        CoreSDK.getInstance().onResume(this);
    }

    protected void onPause() {
        super.onPause();
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if(!isTaskRoot()){
            return;
        }
        if(broadcastReceiver!=null)unregisterReceiver(broadcastReceiver);
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
    }

    //震动
    public static void vibrate(int millisecond) {
        // Depends on the static app, so an AppActivity must already have been created. The
        // duration goes straight to the system vibrator in milliseconds.
        Log.v(TAG, " cocos called vibrate");
        Log.d("vibrate", "playShake1 duration=" + millisecond);
        Vibrator vibrator = (Vibrator) app.getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(millisecond);
    }

    //复制
    public static void JavaCopy(final String str) {
        Log.v(TAG, " cocos called JavaCopy");
        // Performs the clipboard write on the UI thread whatever thread calls JavaCopy. The clip
        // label is always kk.
        app.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

                String label = "kk";
                ClipData clip = ClipData.newPlainText(label, str);
                Log.d("JavaCopy", "JavaCopy str=" + str);
                clipboard.setPrimaryClip(clip);
            }
        });

    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
        CoreSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
    }

    protected void onRestart() {
        super.onRestart();

        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
    }

    protected void onStop() {
        super.onStop();

        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
    }

    public void onBackPressed() {
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }

        super.onBackPressed();
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
        super.onConfigurationChanged(newConfig);
    }

    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(final Bundle outState) {
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
        super.onSaveInstanceState(outState);
    }

    protected void onStart() {
        for (final BaseActivityHook service : ServiceRegistry.getInstance().services) {
        }
        super.onStart();
    }

    /**
     * Returns false until an AppActivity has been created; after that it asks the latest instance.
     */
    public static boolean isNetworkAvailable() {
        Log.v(TAG , " cocos called isNetworkAvailable");

        if (app != null) {
            return app.isNetworkAvailable(app);
        }
        return false;
    }

    //网络情况
    private boolean isNetworkAvailable(Context context) {
        // From API 21 on, only a connected network that is not a VPN counts, so a device whose
        // only connection is a VPN reports false. Older versions accept any connected entry from
        // getAllNetworkInfo.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivity.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_VPN
                            && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
                return false;
            } else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info == null) {
                    return false;
                } else {
                    for (int i = 0; i < info.length; ++i) {
                        NetworkInfo networkInfo = info[i];
                        if (networkInfo.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 当网络状态发生变化时调用
     */
    public final class NetworkStateReceiver  extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only Wi-Fi state broadcasts are logged in detail; every broadcast then rechecks
            // connectivity.
            if(intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION))//wifi消息
            {
                logWifiState(context, intent);
            }
            // Runs the check on the outer activity. The static flag is updated and logged only
            // when the result differs from the previous one.
            boolean enable=isNetworkAvailable(AppActivity.this);
            if(isNetworkEnable!=enable){
                isNetworkEnable=enable;
                Log.v(TAG , " network changed " + isNetworkEnable);
            }
        }

        //监听WiFi状态变化
        private void logWifiState(Context context, Intent intent) {
            int wifiState;
            int rssi;
            // EXTRA_WIFI_STATE defaults to 0 when absent. The RSSI is logged as a positive number,
            // so -65 dBm appears as 65.
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
            rssi = Math.abs(wm.getConnectionInfo().getRssi());
            Log.e("network","wifi:" + wifiState + "; level:" + rssi);
        }

        //监听网络切换变化
        private void logActiveNetwork(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        Log.e("","TYPE_WIFI");
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        Log.e("","TYPE_MOBILE");
                        break;
                }
            } else
                Log.e("","no network");
        }
    }
}
