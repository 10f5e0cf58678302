/*
 * Sends events to Umeng MobclickAgent through a stored Application; each method returns without
 * reporting while application is null, and it can be set through setApplication or the public
 * field. Events take one of three forms: an event id alone, with three fixed names filtered out;
 * an id with one string value; or an id with a property map whose values are turned into strings.
 */
package cn.net.solvono.sharetracesdk.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 友盟 事件上报
 */
public class UmengReporter {
    private final String clientOpenEvent = "Paypal_client_open";
    private final String homepageEvent = "Paypal_homepage";
    private final String impressionEvent = "PayPal_impression";
    private static final String TAG = "ShareTraceUMEvent";

    private static UmengReporter INSTANCE;
    public Application application;

    private UmengReporter() {
    }

    public static UmengReporter getInstance() {
        if (INSTANCE == null) {
            synchronized (UmengReporter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UmengReporter();
                }
            }
        }
        return INSTANCE;
    }

    private void setApplication(Application application) {
        this.application = application;
    }

    private void reportSingleEvent(String eventId) {
        if (this.application == null) {
            return;
        }

        // The constant fields can serve as case labels because they are final Strings set from
        // literals; a null eventId throws NullPointerException here.
        switch (eventId) {
            case clientOpenEvent:
            case homepageEvent:
            case impressionEvent:
                //这三个固定事件不在此上报
                break;
            default:
                //其余的事件直接上报
                MobclickAgent.onEvent(this.application, eventId);
                Log.d(TAG, eventId);
                break;
        }
    }

    /**
     * @param eventId  事件ID
     * @param tagValue 实际统计参数
     */
    private void reportEventWithValue(String eventId, String tagValue) {
        if (this.application == null) {
            return;
        }

        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // An empty value drops the whole event instead of sending the id alone.
        if (TextUtils.isEmpty(tagValue)) {
            return;
        }

        MobclickAgent.onEvent(this.application, eventId, tagValue);
        Log.d(TAG, eventId + "::" + tagValue);
    }


    public final void reportEventWithParams(String eventId, Map<String, Object> map) {
        if (this.application == null) {
            return;
        }

        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // A null or empty map falls through to a report with the event id only.
        if (map != null && !map.isEmpty()) {
            Map<String, String> maps = new HashMap<>();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                // Values become strings by concatenation, so 3 becomes "3" and null becomes
                // "null".
                maps.put(key, map.get(key) + "");
            }
            MobclickAgent.onEvent(this.application, eventId, maps);
            return;
        }
        // 无参数时只上报事件ID
        MobclickAgent.onEvent(this.application, eventId);
    }
}
