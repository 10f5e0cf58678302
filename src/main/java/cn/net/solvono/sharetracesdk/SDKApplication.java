/*
 * Application subclass that starts the analytics and attribution SDKs as the process comes up.
 * onCreate initialises Firebase when its class is present and stores this instance in application.
 * It then loads ConfigurationModel and uses its project settings to start Sensors Data, fetch the
 * advertising ID on a background thread, start Umeng and, when a token exists, start Adjust with
 * lifecycle callbacks. Identifiers and attribution results are saved to PreferenceStore and passed
 * to the game through SDKCallbackManager. The GAID thread and the Adjust listener each read the
 * other's stored identifier, so whichever finishes later can send both in sdkIDs.
 */
package cn.net.solvono.sharetracesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;
import cn.net.solvono.sharetracesdk.analytics.UmengReporter;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;
import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKApplication extends Application {

    private static final String TAG = "ShareTraceApplication";

    public static String ENGINE;
    /**
     * Set in onCreate before any SDK is initialised, so static code can reach the Application
     * context from then on; null before onCreate.
     */
    public static Application application;
    public static String thresholds;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be loaded before any SDK class, so before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FirebaseApp is touched only when firebaseExistence finds the class by reflection, so the
        // app can start without Firebase on the classpath.
        if (firebaseExistence()) {
            FirebaseApp.initializeApp(this);
        }

        application = this;

        // Only an IOException from ConfigurationModel.load is caught here. When load throws, none
        // of the steps below runs, so no SDK in this block starts and no GAID is fetched.
        try {
            ConfigurationModel configurationModel = ConfigurationModel.load(this);
            initSensorsDataAPI(configurationModel);
            getGAID();
            initUM(configurationModel);

            // Adjust starts only when a project exists and getId2 is non-empty. The lifecycle
            // callbacks are registered only in that case, so onResume and onPause reach Adjust
            // only after Adjust.onCreate.
            if (configurationModel.getProject() != null) {
                String adjustToken = configurationModel.getProject().getId2();
                if (!TextUtils.isEmpty(adjustToken)) {
                    initAdjust(adjustToken);
                    registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Adjust in the production environment with cost data requested. The installed listener
     * turns each attribution into stored preferences, a Sensors super property, an adjust
     * analytics event and game callbacks.
     */
    private void initAdjust(String adjustToken) {
        Log.e(TAG, "initAdjust::" + adjustToken);
        AdjustConfig config = new AdjustConfig(this, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setNeedsCost(true);
        config.setLogLevel(LogLevel.WARN);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // A null attribution only tells the game onStuffTurnChanged with false; nothing is
                // stored or tracked.
                if (attribution == null) {
                    SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "false");
                    return;
                }
                // costAmount is compared through its string form, so a NaN becomes 0.0 before it
                // is logged, serialised and sent as ad_cost. A null costAmount turns into "null"
                // and is left unchanged.
                if ("NaN".equals(attribution.costAmount + "")) {
                    attribution.costAmount = 0.0;
                }
                Log.d(TAG, attribution.toString());
                Log.d(TAG, new Gson().toJson(attribution));
                String network = attribution.network;
                // Without a network name nothing below runs: no preferences, properties or game
                // callbacks.
                if (network == null) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    String lowerCase = network.toLowerCase();
                    String state = "open";
                    // Any network containing organic, in any case, counts as organic: the
                    // lowercased name is stored and state becomes close. For example, "Organic"
                    // stores "organic" with adjust_config close. Any other network keeps its
                    // original casing, and state stays open.
                    if (lowerCase.contains("organic")) {
                        Log.e(TAG, "自然安装::" + lowerCase);
                        jsonObject.put("$media_source", "organic");
                        state = "close";
                        PreferenceStore.put(SDKApplication.this, "media_source", lowerCase);
                    } else {
                        Log.e(TAG, "渠道安装::" + network);
                        jsonObject.put("$media_source", network);
                        PreferenceStore.put(SDKApplication.this, "media_source", network);
                    }
                    PreferenceStore.put(SDKApplication.this, "adjust_config", state);
                    // Stored so the GAID thread can include adid in its own sdkIDs payload if it
                    // runs after this listener.
                    PreferenceStore.put(SDKApplication.this, "adjust_adid", Adjust.getAdid());
                    SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
                    String json = new Gson().toJson(attribution);
                    Log.d(TAG, json);
                    // The attribution is converted to JSON and back into a generic map, so every
                    // serialised field goes into the adjust event; numeric fields come back as
                    // Double.
                    HashMap<String, Object> adjustHashMap = new Gson().fromJson(json, HashMap.class);
                    AnalyticsReporter.getInstance().trackEvent("adjust", adjustHashMap);

                    // Server config is pushed only after the game has called GameBridge.init;
                    // attribution that arrives earlier skips this step. server_config falls back
                    // to default when nothing is stored.
                    if (GameBridge.gameInit) {
                        String serverConfig = PreferenceStore.get(SDKApplication.this, "server_config", "default");
                        CoreSDK.getInstance().initServeConfig(state, serverConfig);
                    }

                    // Fixed keys the game reads from eventCallback. ad_cost is sent as a string,
                    // for example "0.0" after a NaN was replaced.
                    JSONObject attributionData = new JSONObject();
                    attributionData.put("channel", attribution.network);
                    attributionData.put("campaign_name", attribution.campaign);
                    attributionData.put("adgroup_name", attribution.adgroup);
                    attributionData.put("creative_name", attribution.creative);
                    attributionData.put("ad_cost", attribution.costAmount + "");
                    attributionData.put("ad_cost_currency", attribution.costCurrency);
                    SDKCallbackManager.getInstance().callbackToGame("eventCallback", attributionData.toString());

                    // Each empty identifier is left out, and sdkIDs is sent only when at least one
                    // remains. gaid is empty here if the GAID thread has not stored it yet.
                    String gaid = PreferenceStore.get(SDKApplication.this, "gaid", "");
                    String idv = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String adjustAdid = Adjust.getAdid();
                    JSONObject object = new JSONObject();
                    if (!TextUtils.isEmpty(gaid))
                        object.put("idfa", gaid);
                    if (!TextUtils.isEmpty(idv))
                        object.put("idfv", idv);
                    if (!TextUtils.isEmpty(adjustAdid))
                        object.put("adid", adjustAdid);
                    if (object.length() != 0) {
                        SDKCallbackManager.getInstance().callbackToGame("sdkIDs", object.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Adjust.onCreate(config);
    }

    /**
     * Uses the project's data URL when one is configured, otherwise the built-in default. The
     * project flush interval is multiplied by 1000, so 15 becomes 15000 milliseconds; bulk size
     * and gzip pass through unchanged. Without a project, the library's own flush defaults apply.
     * Logging is enabled on both the options and the shared instance.
     */
    @SuppressLint("LongLogTag")
    private void initSensorsDataAPI(ConfigurationModel configurationModel) {
        String dataUrl = "https://sdkdebugtest.datasink.sensorsdata.cn/sa?project=default&token=SENSORS_TOKEN_PLACEHOLDER";
        if (configurationModel != null
                && configurationModel.getProject() != null
                && !TextUtils.isEmpty(configurationModel.getProject().getDataUrl())) {
            dataUrl = configurationModel.getProject().getDataUrl();
        }
        Log.e(TAG + "--dataUrl", dataUrl);
        SAConfigOptions configOptions = new SAConfigOptions(dataUrl);
        // App start and app end events
        configOptions.setAutoTrackEventType(3);
        configOptions.enableTrackAppCrash();
        configOptions.enableLog(true);
        SensorsDataAPI.sharedInstance().enableLog(true);
        if (configurationModel != null && configurationModel.getProject() != null) {
            ConfigurationModel.ProjectBean projectBean = configurationModel.getProject();
            configOptions.setFlushBulkSize(projectBean.getFlushBulkSize());
            configOptions.setFlushInterval(projectBean.getFlushInterval() * 1000);
            configOptions.enableGzip(projectBean.isGzipData());
        }
        SensorsDataAPI.startWithConfigOptions(this, configOptions);
    }

    /**
     * AdvertisingIdClient blocks and must not run on the main thread, hence the new thread. On
     * success the thread registers $gaid as a super property, tracks AppInstall with it, stores it
     * under gaid and sends sdkIDs. On any of the listed failures it falls back to trackAppInstall
     * without the ID and reports gaid_error with both exception messages.
     */
    private void getGAID() {
        new Thread(() -> {
            try {
                String gaid = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                Log.e(TAG, "GAID::" + gaid);
                JSONObject properties = new JSONObject();
                properties.put("$gaid", gaid);
                SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
                SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
                PreferenceStore.put(SDKApplication.this, "gaid", gaid);

                String adjustAdid = PreferenceStore.get(SDKApplication.this, "adjust_adid", "");
                String idv = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                JSONObject object = new JSONObject();
                if (!TextUtils.isEmpty(adjustAdid))
                    object.put("adid", adjustAdid);
                if (!TextUtils.isEmpty(gaid))
                    object.put("idfa", gaid);
                if (!TextUtils.isEmpty(idv))
                    object.put("idfv", idv);
                if (object.length() != 0) {
                    SDKCallbackManager.getInstance().callbackToGame("sdkIDs", object.toString());
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | JSONException e) {
                SensorsDataAPI.sharedInstance().trackAppInstall();
                HashMap<String, Object> map = new HashMap<>();
                map.put("localizedMessage", e.getLocalizedMessage());
                map.put("message", e.getMessage());
                AnalyticsReporter.getInstance().trackEvent("gaid_error", map);
                e.printStackTrace();
            }
        }).start();
        // Runs on the calling thread, not the background one. timeMillis is written only while the
        // stored value is 0, so it keeps the first launch time across later launches.
        long timeMillis = PreferenceStore.getLong(this, "timeMillis");
        if (timeMillis == 0L) {
            long currentTimeMillis = System.currentTimeMillis();
            Log.e(TAG, "time_" + currentTimeMillis);
            PreferenceStore.putLong(this, "timeMillis", currentTimeMillis);
        }
    }

    /**
     * Umeng starts only with a non-empty umKey. Its channel comes from the locale, for example
     * English in the United States gives en_US. Setting UmengReporter.application last is what
     * turns on Umeng forwarding in GameBridge.logEvent and logEventStatus.
     */
    private void initUM(ConfigurationModel configurationModel) {
        String umKey = "";
        if (configurationModel != null && configurationModel.getProject() != null) {
            umKey = configurationModel.getProject().getUmKey();
        }
        if (!TextUtils.isEmpty(umKey)) {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            String channel = locale.getLanguage() + "_" + locale.getCountry();
            Log.d(TAG, "initUM::" + umKey + ", channel::" + channel);
            UMConfigure.init(this, umKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            UMConfigure.setProcessEvent(true);
            UMConfigure.setLogEnabled(true);
            UmengReporter.getInstance().application = this;
        }
    }

    private boolean firebaseExistence() {
        try {
            Class.forName("com.google.firebase.FirebaseApp");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Forwards each activity's resume and pause to Adjust; the other callbacks do nothing.
     */
    static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public final void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public final void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public final void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public final void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

}
