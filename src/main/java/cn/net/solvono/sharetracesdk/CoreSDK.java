/*
 * Acts as the single entry point the game calls into. init starts AppLovin MAX ads, Facebook and
 * Firebase Remote Config; gameInitSuccess then reads the bundled configuration, starts payments,
 * AppsFlyer attribution and a server config request, and reports device IDs back to the game. Two
 * sources decide the on/off value sent to the game as onStuffTurnChanged: the attribution turn
 * that AppsFlyer conversion data stores in preferences, and the redeem value fetched from the
 * server. Both paths end in sendConfig, which merges them and suppresses repeats through the
 * shared sended field. gameInitSuccess and most other methods rely on the Activity stored by init,
 * so init has to come first.
 */
package cn.net.solvono.sharetracesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.net.solvono.sharetracesdk.ads.BannerAdListener;
import cn.net.solvono.sharetracesdk.ads.BannerAdManager;
import cn.net.solvono.sharetracesdk.ads.BannerRevenueListener;
import cn.net.solvono.sharetracesdk.ads.InterstitialAdListener;
import cn.net.solvono.sharetracesdk.ads.InterstitialAdManager;
import cn.net.solvono.sharetracesdk.ads.InterstitialRevenueListener;
import cn.net.solvono.sharetracesdk.ads.RewardedAdListener;
import cn.net.solvono.sharetracesdk.ads.RewardedAdManager;
import cn.net.solvono.sharetracesdk.ads.RewardedRevenueListener;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;
import cn.net.solvono.sharetracesdk.pay.ShareTracePayManager;
import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds process-wide SDK state in one lazily created instance. Its fields are shared by UI-thread
 * calls, AppsFlyer callbacks and the background network threads.
 */
public class CoreSDK {

    private static final String TAG = "ShareTraceSDK";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CoreSDK instance;


    private CoreSDK() {
        // 私有构造函数
    }

    /**
     * Uses double-checked creation. The unsynchronized null test skips locking once the instance
     * exists, and the second test inside the lock stops two racing threads from each building one.
     */
    public static CoreSDK getInstance() {
        if (instance == null) {
            synchronized (CoreSDK.class) {
                if (instance == null) {
                    instance = new CoreSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Cleared by the first AppsFlyer conversion success, so only that first delivery in this
     * process is acted on; later deliveries return at once.
     */
    private boolean firstOpen = true;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Set only by init. Most methods below read it for UI, preferences or package info, so calls
     * made before init fail inside their catch blocks or throw.
     */
    private Activity activity;

    /**
     * Starts the third-party SDKs. An exception from the AppLovin setup is only logged, so
     * Facebook and Remote Config still start.
     */
    public void init(Activity activity) {
        Log.e(TAG, "sdk_init::0.0.8");
        this.activity = activity;
        try {
            this.initAppLovinSDK();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        this.initFB();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The listener runs on completion whether or not the fetch succeeded. thresholds therefore
        // gets whatever string Remote Config holds for that key at that moment, which may be the
        // default or a previously activated value.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task ->
                SDKApplication.thresholds = mFirebaseRemoteConfig.getString("thresholds"));
    }


    private void initFB() {
        boolean hasFB = false;
        try {
            // Probes for the Facebook class at run time; if the lookup fails, hasFB stays false
            // and the settings below are skipped.
            Class.forName("com.facebook.FacebookSdk");
            hasFB = true;
        } catch (Exception e) {

        }
        if (hasFB) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            Log.e(TAG, "fb init success::" + FacebookSdk.isInitialized() + "::" + FacebookSdk.getApplicationId());
            // Reading the client token is wrapped separately, so a failure there is only logged
            // and the settings already applied stay in place.
            try {
                Log.e(TAG, "fb init success::" + !TextUtils.isEmpty(FacebookSdk.getClientToken()));
            } catch (Exception e) {
                Log.e(TAG, "client token::" + e.getMessage());
            }
        }
    }

    /**
     * True until the first onResume, which lets that first call after launch skip the subscription
     * check.
     */
    private boolean launch = true;

    /**
     * Only resumes after the first one ask the pay manager to refresh subscription status.
     */
    public void onResume(Activity activity) {
        if (!launch) {
            ShareTracePayManager.getInstance().backAndGetSubStatus();
        }

        launch = false;
    }


    /**
     * Called by the game once it is ready. Runs the config-driven setup in order and reports
     * results through callbackToGame; any exception is printed and the remaining steps are
     * skipped.
     */
    public void gameInitSuccess() {
        Log.e(TAG, "game_init");
        try {
            ConfigurationModel model = ConfigurationModel.load(activity);
            // A missing config or project section ends setup here with onPluginInitFailed, and
            // nothing else starts.
            if (model == null || model.getProject() == null) {
                initFail("请依照文档将config.json文件放在项目的assets目录中");
                return;
            }

            // The OK-state request blocks on the network, so it runs on a new thread, and only
            // when the project enables it.
            new Thread(() -> {
                if (model.getProject().isUseOK()) {
                    getOKState();
                }
            }).start();

            if (model.getGooglePayModel() != null && model.getGooglePayModel().isUseful()) {
                ShareTracePayManager.getInstance().init(activity);
            }

            String packName = activity.getPackageName();
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packName, 0);
                String versionName = packageInfo.versionName;
                // Reports success with the app's versionName. If the package lookup fails, no
                // success callback is sent, but setup continues.
                SDKCallbackManager.getInstance().callbackToGame("onPluginInitSuccess", versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            ConfigurationModel.ProjectBean projectBean = model.getProject();
            String id1 = projectBean.getId1();
            // turn starts as the literal appsflyer, which is neither default nor open. When no
            // project id is set, sendConfig therefore treats it as closed: for example, server
            // turn default with sended empty sends onStuffTurnChanged false.
            String serverTurn = PreferenceStore.getString(activity, "server_config", "default");
            String turn = "appsflyer";
            // The first project id selects AppsFlyer and wins over the second, which selects
            // Adjust. Only AppsFlyer is started here; the Adjust branch just reads its stored
            // turn. attributionSource must be set before initServeConfig, which puts it into the
            // request URL.
            if (!TextUtils.isEmpty(id1)) {
                attributionSource = "appsflyer";
                turn = PreferenceStore.getString(activity, "appsflyer_config", "default");
                initAppsFlyerSDK(activity, id1);
            } else if (!TextUtils.isEmpty(projectBean.getId2())) {
                attributionSource = "adjust";
                turn = PreferenceStore.getString(activity, "adjust_config", "default");
            }


            // The test button is a view, so it is added on the UI thread.
            if (projectBean.isTest()) {
                activity.runOnUiThread(() -> {
                    addTestButton(activity);
                });
            }
            // Passes the stored turns, so the game gets a value at once, before any fresh
            // attribution or server answer arrives.
            initServeConfig(turn, serverTurn);

            // Collects the stored advertising ID, ANDROID_ID and the Adjust ID. Empty ones are
            // left out of the JSON, and if all three are empty no sdkIDs callback is sent.
            String gaid = PreferenceStore.getString(activity, "gaid", "");
            String idfv = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            String adjustAdid = Adjust.getAdid();

            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(gaid)) data.put("idfa", gaid);
            if (!TextUtils.isEmpty(idfv)) data.put("idfv", idfv);
            if (!TextUtils.isEmpty(adjustAdid)) data.put("adid", adjustAdid);
            if (data.length() != 0)
                SDKCallbackManager.getInstance().callbackToGame("sdkIDs", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preference key for the server's redeem value; readers fall back to default until a response
     * has been stored.
     */
    public static final String SERVER_CONFIG = "server_config";

    public static final String ADJUST_CONFIG = "adjust_config";

    private static final String APPSFLYER_CONFIG = "appsflyer_config";

    /**
     * Sends the turn already known from storage, then builds the server config request and runs it
     * on a new thread. An exception while building the URL, for instance from the encoder, is
     * reported as onPluginInitFailed.
     */
    public void initServeConfig(String attributionTurn, String serTurn) {
        sendConfig(attributionTurn, serTurn);
        try {

            String package_name = activity.getPackageName();
            String distinct_id = SensorsDataAPI.sharedInstance().getDistinctId();
            // Only media_source is URL-encoded. idfv and idfa are always sent empty, and
            // attribution is attributionSource, which is "" when neither project id is set.
            String target_url = "https://api.sdkconfig.example/sdkconfig?package_name=" + package_name
                    + "&distinct_id=" + distinct_id
                    + "&gaid=" + PreferenceStore.getString(activity, "gaid", "")
                    + "&idfv=" + ""
                    + "&idfa=" + ""
                    + "&attribution=" + attributionSource
                    + "&media_source=" + URLEncoder.encode(PreferenceStore.getString(activity, "media_source", ""), "UTF-8");
            // The result reaches the game later through getServerConfig, which calls sendConfig
            // again with the fresh server value.
            new Thread(() -> {
                getServerConfig(target_url);
            }).start();

        } catch (Exception e) {
            initFail(e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Merges two turns into one boolean and sends it only when it differs from the last value
     * sent. A server turn other than default decides alone: open gives true, any other value
     * false. With the server turn at default, the attribution turn decides the same way; with both
     * at default nothing is sent. Synchronized because AppsFlyer callbacks and the server thread
     * both call it. Example: server close, attribution open, sended empty gives false and one
     * callback; repeating the same call sends nothing.
     */
    private synchronized void sendConfig(String attributionTurn, String serTurn) {
        Log.d(TAG, "config::" + serTurn + "::" + attributionTurn);
        boolean needSend = true;
        // Neither source has stored anything yet, so the game gets no value and sended stays
        // unchanged.
        if ("default".equals(attributionTurn) && "default".equals(serTurn)) {
            needSend = false;
            Log.e(TAG, "No_config");
        } else if ("default".equals(serTurn)) {
            if ("open".equals(attributionTurn)) {
                if (!sended.equals("true")) {
                    sended = "true";
                } else {
                    needSend = false;
                }
            } else {
                if (!sended.equals("false")) {
                    sended = "false";
                } else {
                    needSend = false;
                }
            }
        } else if ("open".equals(serTurn)) {
            if (!sended.equals("true")) {
                sended = "true";
            } else {
                needSend = false;
            }
        } else {
            if (!sended.equals("false")) {
                sended = "false";
            } else {
                needSend = false;
            }
        }

        if (needSend) SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", sended);

    }


    /**
     * Adds a full-width button over the content that forces the turn to true and then hides
     * itself. It goes through changeStuffStatus, so sended is not updated, and a later sendConfig
     * can send true again.
     */
    private void addTestButton(Activity activity) {
        Button view = new Button(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        view.setText("切换兑换");
        view.setOnClickListener(v -> {
            CoreSDK.getInstance().changeStuffStatus(true);
            v.setVisibility(View.GONE);
        });
        activity.addContentView(view, layoutParams);
    }


    /**
     * Last value sent by sendConfig: empty before the first send, then the text true or false.
     * Because the comparison is by text, the empty start means the first real decision always goes
     * out.
     */
    private String sended = "";

    /**
     * Sends the given value straight to the game, with no comparison against sended.
     */
    public void changeStuffStatus(boolean highlight) {
        SDKCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", String.valueOf(highlight));
    }


    private void initFail(String message) {
        SDKCallbackManager.getInstance().callbackToGame("onPluginInitFailed", message);
    }

    /**
     * Attribution provider chosen by gameInitSuccess: appsflyer, adjust, or empty when neither id
     * is set. It goes into the server URL and picks which stored turn getServerConfig pairs with
     * the server value.
     */
    private String attributionSource = "";

    /**
     * Starts AppsFlyer with the given key. The listener turns conversion data into the stored
     * appsflyer_config turn and sends it through sendConfig; each failure callback falls back to
     * the turns already stored.
     */
    private void initAppsFlyerSDK(Activity activity, String key) {
        Log.e(TAG, "initAppsFlyerSDK");
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

                // firstOpen is cleared before any handling, so even a delivery that returns early
                // below uses up the single chance.
                if (!firstOpen) return;
                firstOpen = false;

                Set<String> keys = conversionData.keySet();

                // A launch that is not the first reuses the turn stored on the first launch
                // instead of reading af_status again.
                if (keys.contains("is_first_launch")) {
                    Object is_first_launch = conversionData.get("is_first_launch");
                    if (is_first_launch instanceof Boolean && !((Boolean) is_first_launch)) {
                        Log.e(TAG, "非第一次启动");
                        String serverTurn = PreferenceStore.getString(activity, "server_config", "default");
                        String appsTurn = PreferenceStore.getString(activity, "appsflyer_config", "default");
                        sendConfig(appsTurn, serverTurn);
                        return;
                    }
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    // The media source is saved for later server config requests and registered as
                    // a Sensors super property; a missing source is recorded as organic.
                    if (keys.contains("media_source")) {
                        String source = conversionData.get("media_source") + "";
                        jsonObject.put("$media_source", source);
                        PreferenceStore.putString(activity, "media_source", source);
                    } else {
                        jsonObject.put("$media_source", "organic");
                        PreferenceStore.putString(activity, "media_source", "organic");
                    }
                    SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(TAG, "第一次启动");

                AnalyticsReporter.getInstance().
                        trackEvent("appsflyer", conversionData);

                // Only af_status changes the turn. Exactly Organic means close; any other value,
                // including a non-string one, means open. The result is saved before sendConfig so
                // later launches can reuse it, and if af_status is absent, this callback sends no
                // turn.
                for (String attrName : keys) {
                    Log.d(TAG, "attribute_conversion: " + attrName + " = " + conversionData.get(attrName));
                    if ("af_status".equals(attrName)) {
                        String serverTurn = PreferenceStore.getString(activity, "server_config", "default");
                        String turn = "";
                        if ("Organic".equals(conversionData.get(attrName))) {
                            turn = "close";
                            Log.e(TAG, "自然安装");
                        } else {
                            turn = "open";
                        }
                        PreferenceStore.putString(activity, "appsflyer_config", turn);
                        sendConfig(turn, serverTurn);
                    }
                }
            }

            // Failure leaves firstOpen set, so a later successful delivery is still handled;
            // meanwhile the stored turns are sent.
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
                Map<String, Object> error = new HashMap<>();
                error.put("errorMessage", errorMessage);
                AnalyticsReporter.getInstance().
                        trackEvent("onConversionDataFail", error);
                String serverTurn = PreferenceStore.getString(activity, "server_config", "default");
                String appsTurn = PreferenceStore.getString(activity, "appsflyer_config", "default");
                sendConfig(appsTurn, serverTurn);

            }

            // Deep-link attribution is only logged and changes no turn.
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute_open: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            // Handled like a conversion failure: the error is tracked and the stored turns are
            // sent again.
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                Map<String, Object> error = new HashMap<>();
                error.put("errorMessage", errorMessage);
                AnalyticsReporter.getInstance().
                        trackEvent("onAttributionFailure", error);
                String serverTurn = PreferenceStore.getString(activity, "server_config", "default");
                String appsTurn = PreferenceStore.getString(activity, "appsflyer_config", "default");
                sendConfig(appsTurn, serverTurn);
            }
        };
        // Conversion callbacks arrive asynchronously after start, so gameInitSuccess continues
        // without waiting for them.
        AppsFlyerLib.getInstance().init(key, listener, activity);
        AppsFlyerLib.getInstance().start(activity);
    }


    /**
     * Reads ad unit ids from the static configuration and, once AppLovin reports initialization,
     * sets up each ad type whose id is non-empty. A missing config or applovin section skips ads
     * entirely.
     */
    private void initAppLovinSDK() {
        ConfigurationModel config = ConfigurationModel.getConfig();

        if (config == null) return;
        ConfigurationModel.AppLovinBean appLovin = config.getApplovin();
        if (appLovin == null) return;

        // Set mediation provider value to "max"
        AppLovinSdk.getInstance(activity).setMediationProvider(AppLovinMediationProvider.MAX);

        // Ad objects are created only inside this completion callback, after the SDK reports
        // itself initialized.
        AppLovinSdk.initializeSdk(activity, configuration -> {
            if (appLovin.isDebug()) {
                AppLovinSdk.getInstance(activity).showMediationDebugger();
            }
            Log.d(TAG, "AppLovin SDK is initialized, start loading ads");
            // Each ad type is wired through its manager singleton, which keeps the unit id and ad
            // object. The listeners receive that manager. The rewarded ad also schedules a retry,
            // and rewarded and interstitial ads each report a request event.
            String video = appLovin.getVideo();
            if (video != null && !video.isEmpty()) {
                RewardedAdManager rewardedAdManager = RewardedAdManager.getInstance();
                rewardedAdManager.adUnitId = video;
                if (TextUtils.isEmpty(rewardedAdManager.adUnitId)) {
                    Log.e("ShareTraceRewardedAd", "unit is is empty");
                } else {
                    rewardedAdManager.rewardedAd = MaxRewardedAd.getInstance(rewardedAdManager.adUnitId, activity);
                    rewardedAdManager.rewardedAd.setListener(new RewardedAdListener(rewardedAdManager));
                    rewardedAdManager.rewardedAd.loadAd();
                    rewardedAdManager.scheduleRetry();
                    AnalyticsReporter.getInstance().
                            sendAdEventCallback("request", "video", rewardedAdManager.adUnitId, null);
                }
                rewardedAdManager.rewardedAd.setRevenueListener(new RewardedRevenueListener(rewardedAdManager));
            }

            String inter = appLovin.getInter();
            if (inter != null && !inter.isEmpty()) {
                InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
                interstitialAdManager.adUnitId = inter;
                if (TextUtils.isEmpty(interstitialAdManager.adUnitId)) {
                    Log.e("ShareTraceInterstitialAd", "unit is is empty");
                } else {
                    interstitialAdManager.ad = new MaxInterstitialAd(interstitialAdManager.adUnitId, activity);
                    interstitialAdManager.ad.setListener(new InterstitialAdListener(interstitialAdManager));
                    interstitialAdManager.ad.loadAd();
                    AnalyticsReporter.getInstance().
                            sendAdEventCallback("request", "inter", interstitialAdManager.adUnitId, null);
                }
                interstitialAdManager.ad.setRevenueListener(new InterstitialRevenueListener(interstitialAdManager));
            }


            String banner = appLovin.getBanner();
            if (banner != null && !banner.isEmpty()) {
                BannerAdManager bannerAdManager = BannerAdManager.getInstance();
                bannerAdManager.adUnitId = banner;
                // The banner gets the activity's content view as container, is created and loaded
                // with hidden set to false, and has screen width and height stored on its manager.
                ViewGroup parent = activity.findViewById(android.R.id.content);
                bannerAdManager.activity = activity;
                bannerAdManager.container = parent;
                if (TextUtils.isEmpty(bannerAdManager.adUnitId)) {
                    Log.e("ShareTraceBannerAd", "unit is is empty");
                } else {
                    bannerAdManager.hidden = false;
                    bannerAdManager.adView = new MaxAdView(bannerAdManager.adUnitId, bannerAdManager.activity);
                    bannerAdManager.adView.setListener(new BannerAdListener(bannerAdManager));
                    bannerAdManager.adView.loadAd();
                }
                bannerAdManager.adView.setRevenueListener(new BannerRevenueListener(bannerAdManager));
                bannerAdManager.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                // Banner height is 90dp on tablets and 50dp on phones
                bannerAdManager.adHeight = AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);
            }
        });
    }

    /**
     * These lifecycle hooks do nothing; of the forwarded lifecycle methods, only onResume has an
     * effect.
     */
    public void onStart(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onCreate(Activity activity, Bundle bundle) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Opens this app's store page by limiting the intent to the Play Store package. If no app can
     * handle it, the exception is printed and nothing else happens.
     */
    public void toStore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The debugger is shown only after AppLovin has finished initializing; earlier calls are
     * ignored.
     */
    public void showADDebug() {
        if (AppLovinSdk.getInstance(activity).isInitialized()) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }
    }

    /**
     * Empty or null urls are ignored. Any app that handles VIEW for the url may open it, and a
     * missing handler is only printed.
     */
    public void jumpWeb(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs the given url and, on HTTP 200, stores the whole body as orderId. Lines are joined with
     * no separators, so a body of two lines a and b becomes ab. Error statuses make getInputStream
     * throw, so they end in the catch without storing anything.
     */
    private void submitData(String params) {
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(params);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 设置超时时间
            connection.setReadTimeout(5000);
            // 设置请求方式
            connection.setRequestMethod("GET");
            // 得到服务器返回的输入流
            InputStream inputStream = connection.getInputStream();
            // 获取到连接后，转换我们的字符输入流，要设置缓冲(装饰者设计模式)
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String result = "";
            while ((result = bufferedReader.readLine()) != null) {
                stringBuffer.append(result);
            }
            result = stringBuffer.toString();

            // The body has already been read at this point, so this check only separates 200 from
            // other non-error codes, which are logged but not stored.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "提交成功：：" + result);
                PreferenceStore.putString(activity, "orderId", result);
            }

            Log.e(TAG, result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Asks the server for this package's OK state and passes the raw body to the game as okState
     * on 200. It runs on the thread started in gameInitSuccess, so callbackToGame is called from
     * that background thread.
     */
    private void getOKState() {
        String target_url = "https://api.sdkconfig.example/google_pay?action=okstate&package=" + activity.getPackageName();
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(target_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 设置超时时间
            connection.setReadTimeout(5000);
            // 设置请求方式
            connection.setRequestMethod("GET");
            // 得到服务器返回的输入流
            InputStream inputStream = connection.getInputStream();
            // 获取到连接后，转换我们的字符输入流，要设置缓冲(装饰者设计模式)
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String result = "";
            while ((result = bufferedReader.readLine()) != null) {
                stringBuffer.append(result);
            }
            result = stringBuffer.toString();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                SDKCallbackManager.getInstance().callbackToGame("okState", result);
            }
            Log.e(TAG, "getOKState::" + "code=" + connection.getResponseCode() + "result::" + result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the server config, saves its redeem value, merges it with the matching attribution
     * turn through sendConfig and tracks it. Any failure, including a body without redeem (which
     * makes getString throw), is tracked as get_server_error and sends nothing to the game.
     */
    private void getServerConfig(String target_url) {
        Log.e(TAG, "getServerConfig::" + target_url);
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(target_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 设置超时时间
            connection.setReadTimeout(5000);
            // 设置请求方式
            connection.setRequestMethod("GET");
            // 得到服务器返回的输入流
            InputStream inputStream = connection.getInputStream();
            // 获取到连接后，转换我们的字符输入流，要设置缓冲(装饰者设计模式)
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String result = "";
            while ((result = bufferedReader.readLine()) != null) {
                stringBuffer.append(result);
            }
            result = stringBuffer.toString();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(result);
                String config = jsonObject.getString("redeem");

                // Pairs the server value with the adjust turn only when attributionSource is
                // "adjust"; otherwise it uses the AppsFlyer turn.
                String attributionTurn = "adjust".equals(attributionSource) ? PreferenceStore.getString(activity, "adjust_config", "default")
                        : PreferenceStore.getString(activity, "appsflyer_config", "default");
                // Saved before sendConfig, so later launches and AppsFlyer callbacks read the new
                // server turn.
                PreferenceStore.putString(activity, "server_config", config);

                sendConfig(attributionTurn, config);

                HashMap<String, Object> event = new HashMap<>();
                event.put("redeem", config);
                AnalyticsReporter.getInstance().
                        trackEvent("server_config", event);
            }
            Log.e(TAG, result);

        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, Object> event = new HashMap<>();
            event.put("error_msg", e.getMessage());
            AnalyticsReporter.getInstance().
                    trackEvent("get_server_error", event);
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
