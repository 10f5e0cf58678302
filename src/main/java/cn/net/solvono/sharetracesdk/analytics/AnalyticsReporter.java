/*
 * Forwards SDK events to Sensors Data and to the game. trackEvent is the only path to
 * SensorsDataAPI.track: trackAdDetails and trackAdError turn a MaxAd or MaxError into a property
 * map for it. reportOnce tracks six fixed names only while PreferenceStore.isReported is false,
 * then writes a true flag under the event name into the "config" SharedPreferences.
 * sendAdEventCallback builds a JSON summary of an ad event and passes it to the game as
 * "eventCallback". All work is done in static methods; the getInstance singleton holds only
 * constant strings, so calls through it behave the same.
 */
package cn.net.solvono.sharetracesdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.net.solvono.sharetracesdk.SDKApplication;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据分析上传
 */
public class AnalyticsReporter {
    private final String clientOpenEvent = "Paypal_client_open";
    private final String homepageEvent = "Paypal_homepage";
    private final String impressionEvent = "PayPal_impression";
    private final String clickEvent = "PayPal_click";
    private final String rewardShowEvent = "PayPal_reward_show";
    private final String rewardSuccessEvent = "PayPal_reward_success";

    private static AnalyticsReporter INSTANCE;

    private AnalyticsReporter() {
    }

    public static AnalyticsReporter getInstance() {
        if (INSTANCE == null) {
            synchronized (AnalyticsReporter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AnalyticsReporter();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 上报一次性事件
     */
    public static void reportOnce(String event) {
        // Event must be non-null, because a switch on a null String throws NullPointerException.
        switch (event) {
            case "Paypal_client_open":
            case "Paypal_homepage":
            case "PayPal_impression":
            case "PayPal_click":
            case "PayPal_reward_show":
            case "PayPal_reward_success":
                // 未上报过才上报，并记录已上报
                if (!PreferenceStore.isReported(SDKApplication.application, event)) {
                    // The event is tracked before the flag is written, and apply writes the flag
                    // asynchronously.
                    trackEvent(event, null);
                    SDKApplication.application.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(event, true).apply();
                }
                break;
            // 不在指定名单中，直接上报
            default:
                // Names outside the list are tracked on every call; trackEvent drops an empty
                // name.
                trackEvent(event, null);
                break;
        }
    }

    /**
     * Adjust事件回调原生层上报数据
     */
    public static void sendAdEventCallback(String eventType, String adType, String adUnitId, MaxAd adInfo) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        try {
            JSONObject appsEventsObject = new JSONObject();
            appsEventsObject.put("ad_event", eventType);
            appsEventsObject.put("ad_type", adType);
            appsEventsObject.put("media", "max");
            appsEventsObject.put("media_unit_id", adUnitId);
            // A "request" event or a null ad gives only ad_event, ad_type, media and
            // media_unit_id; "fill", "impression", "close" and "click" also add the network name,
            // the network placement under ad_unit_id, and revenue. A null adUnitId leaves
            // media_unit_id out, since JSONObject.put with null removes the key.
            if (!"request".equals(eventType) && adInfo != null) {
                appsEventsObject.put("ad_platform", adInfo.getNetworkName());
                appsEventsObject.put("ad_unit_id", adInfo.getNetworkPlacement());
                appsEventsObject.put("ad_revenue", adInfo.getRevenue());
            }
            String report = appsEventsObject.toString();
            Log.d("AdjustEventManager", "report::" + report);
            SDKCallbackManager.getInstance().callbackToGame("eventCallback", report);
        } catch (Exception e) {
            Log.d("AdjustEventManager", e.getMessage());
        }
    }

    /*
     * 广告事件发生时调用，上报广告详情
     */
    public static void trackAdDetails(String eventName, MaxAd ad) {
        if (ad == null) return;

        Map<String, Object> adDetails = new HashMap<>();
        // getFormat must return non-null; the eight values become the event properties.
        adDetails.put("label", ad.getFormat().getLabel());
        adDetails.put("displayName", ad.getFormat().getDisplayName());
        adDetails.put("adUnitId", ad.getAdUnitId());
        adDetails.put("networkName", ad.getNetworkName());
        adDetails.put("networkPlacement", ad.getNetworkPlacement());
        adDetails.put("placement", ad.getPlacement());
        adDetails.put("creativeId", ad.getCreativeId());
        adDetails.put("revenue", ad.getRevenue());

        trackEvent(eventName, adDetails);
    }

    /*
     * 广告加载失败或者已经加载的广告显示失败时调用
     */
    public static void trackAdError(String eventName, MaxError error) {
        if (error == null) return;

        Map<String, Object> errorDetails = new HashMap<>();
        errorDetails.put("errorCode", error.getCode());
        errorDetails.put("message", error.getMessage());
        errorDetails.put("failureInfo", error.getAdLoadFailureInfo());

        trackEvent(eventName, errorDetails);
    }

    /**
     * 转发eventName到sensor数据分析平台
     */
    public static void trackEvent(String eventName, Map<String, Object> properties) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // Both a null map and an empty map send the event with no properties.
        if (properties == null || properties.isEmpty()) {
            SensorsDataAPI.sharedInstance().track(eventName);
        } else {
            JSONObject jsonObject = new JSONObject(properties);
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
        }
    }
}
