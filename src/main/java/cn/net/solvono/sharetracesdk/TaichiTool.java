/*
 * Sends ad revenue events to Firebase Analytics through one shared instance, whose context is
 * copied from SDKApplication.application when the class loads. Each report method first checks by
 * reflection that the Firebase Analytics class exists; if it does not, the method returns without
 * logging or touching stored values. Totals are batched in a persisted float, and impressions are
 * logged one by one. A per-day running sum is compared against tier thresholds taken from the JSON
 * in SDKApplication.thresholds.
 */
package cn.net.solvono.sharetracesdk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TaichiTool {
    private static final String TAG = "ShareTraceTaichi";
    private static final TaichiTool INSTANCE  = new TaichiTool();
    private final Application context;
    private TaichiTool(){

        // Read once at class load, so later changes to SDKApplication.application are not seen
        // here.
        context=SDKApplication.application;

    }
    public static TaichiTool getInstance(){
        return INSTANCE;
    }

    /**
     * Batches revenue in the stored TaichiTroasCache until the sum reaches 0.01, then logs the sum
     * and zeroes the cache. For example, a cached 0.004 plus 0.003 gives 0.007, which is saved; a
     * following 0.005 makes 0.012, which is logged and the cache is reset to 0.
     */
    public void reportTotal(double adRevenue){
        if(!firebaseInit()){
            return;
        }
        double preCache= PreferenceStore.getFloat(context,"TaichiTroasCache");
        float taichiTroasAdRevenue=(float) (preCache+adRevenue);
        if(taichiTroasAdRevenue>=0.01){
            LogTaichiTroasFirebaseAdRevenueEvent(taichiTroasAdRevenue);
            PreferenceStore.putFloat(context,"TaichiTroasCache",0);
        }else{
            PreferenceStore.putFloat(context,"TaichiTroasCache",taichiTroasAdRevenue);
        }

    }
    private void LogTaichiTroasFirebaseAdRevenueEvent(float adRevenue){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putDouble("value", adRevenue);
        bundle.putString("currency", "USD");
        firebaseAnalytics.logEvent("Total_Ads_Revenue_001", bundle);
    }
    /**
     * Logs each impression's revenue at once, with no batching or thresholds, tagged with its
     * network name and format name.
     */
    public void reportImpression(MaxAd ad){
        if(!firebaseInit()){
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle impressionParameters = new Bundle();
        impressionParameters.putDouble("value", ad.getRevenue()); // Pass the ad revenue.
        impressionParameters.putString("currency", "USD");
        impressionParameters.putString("adNetwork", ad.getNetworkName()); // Pass the name of the ad network.
        impressionParameters.putString("adFormat", ad.getFormat().getDisplayName()); // Pass the format of the ad.
        firebaseAnalytics.logEvent("Ad_Impression_Revenue", impressionParameters);
    }
    /**
     * Keeps a running sum for the current local calendar day and hands the sums from before and
     * after this call to the tier check. The new sum is saved before the thresholds JSON is
     * parsed, so an unparsable string still advances the day's total.
     */
    public void reportThreshold(double adRevenue){
        if(!firebaseInit()){
            return;
        }
        String thresholds= SDKApplication.thresholds;
        if(TextUtils.isEmpty(thresholds)){
            return;
        }
        float cache= PreferenceStore.getFloat(context,"TaichitCPAOnedayAdRevenueCache");
        long start= PreferenceStore.getLong(context,"onedaystart");
        long end= PreferenceStore.getLong(context,"onedayend");
        long now=System.currentTimeMillis();
        // 首次或已不在当天范围内时重置当天起止时间和缓存
        if((start==0&&end==0)||now<start||now>end){
            // Both bounds at 0 mean no window is stored yet. A clock set back before start also
            // resets the window and the sum.
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.set(Calendar.HOUR_OF_DAY, 0); //时
            calendarStart.set(Calendar.MINUTE, 0);      //分
            calendarStart.set(Calendar.SECOND, 0);      //秒
            calendarStart.set(Calendar.MILLISECOND, 0); //毫秒
            PreferenceStore.putLong(context,"onedaystart", calendarStart.getTimeInMillis());//当天的起始时间毫秒值

            Calendar calendarEnd = Calendar.getInstance();
            // Hour 24 rolls over to the next day's midnight under the default lenient Calendar.
            // Only now > end triggers a reset, so that exact instant still counts as today.
            calendarEnd.set(Calendar.HOUR_OF_DAY, 24); //时
            calendarEnd.set(Calendar.MINUTE, 0);      //分
            calendarEnd.set(Calendar.SECOND, 0);      //秒
            calendarEnd.set(Calendar.MILLISECOND, 0); //毫秒
            PreferenceStore.putLong(context,"onedayend", calendarEnd.getTimeInMillis());//当天的结束时间毫秒值
            cache=0;
        }

        float current=(float)(cache+adRevenue);
        PreferenceStore.putFloat(context,"TaichitCPAOnedayAdRevenueCache",current);//更新缓存
        LogTaichiTcpaFirebaseAdRevenueEvent(cache, current,thresholds);

    }
    /**
     * Logs one event for each tier whose threshold lies in (previous, current], so one large
     * revenue can fire several tiers at once. For example, with top50 at 0.1 and top40 at 0.2, a
     * previous sum of 0.15 and a current sum of 0.25 fire only Top40 with value 0.2, because 0.1
     * was already passed.
     */
    private void LogTaichiTcpaFirebaseAdRevenueEvent(float previousAdsLTV, float currentAdsLTV,String thresholds){
        Log.e(TAG,"previousAdsLTV::"+previousAdsLTV+", currentAdsLTV::"+currentAdsLTV);
        try {
            JSONObject jsonObject=new JSONObject(thresholds);
            // optDouble gives NaN for a missing or non-numeric key, and every comparison with NaN
            // is false, so that tier never fires.
            double t50=jsonObject.optDouble("top50");
            double t40=jsonObject.optDouble("top40");
            double t30=jsonObject.optDouble("top30");
            double t20=jsonObject.optDouble("top20");
            double t10=jsonObject.optDouble("top10");
            Log.e(TAG,t10+"::"+t20+"::"+t30+"::"+t40+"::"+t50);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            double[] pricePoints=new double[]{t50,t40,t30,t20,t10};
            String TaichiEventName="";
            for(int i=0;i<pricePoints.length;i++){
                if (previousAdsLTV < pricePoints[i] && currentAdsLTV >= pricePoints[i]) {
                    Bundle tierParameters = new Bundle();
                    tierParameters.putDouble("value", pricePoints[i]); // Pass the tier that was crossed.
                    tierParameters.putString("currency", "USD");
                    switch (i){
                        case 0:
                            TaichiEventName="AdLTV_OneDay_Top50Percent";
                            break;
                        case 1:
                            TaichiEventName="AdLTV_OneDay_Top40Percent";
                            break;
                        case 2:
                            TaichiEventName="AdLTV_OneDay_Top30Percent";
                            break;
                        case 3:
                            TaichiEventName="AdLTV_OneDay_Top20Percent";
                            break;
                        default:
                            TaichiEventName="AdLTV_OneDay_Top10Percent";
                            break;
                    }
                    Log.e(TAG,"TaichiEventName::"+TaichiEventName);
                    firebaseAnalytics.logEvent(TaichiEventName, tierParameters);

                }
            }
        } catch (JSONException e) {
            Log.e(TAG,"error::"+e.getMessage());
            e.printStackTrace();
        }
    }

    private boolean firebaseInit(){
        boolean found=false;
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            found=true;
        } catch (ClassNotFoundException ignored) {}
        return found;
    }
}
