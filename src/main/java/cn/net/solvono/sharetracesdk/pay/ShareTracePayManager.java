/*
 * Sells in-app products and subscriptions through the Play Billing client and reports each outcome
 * to the game as named string events through SDKCallbackManager. init builds the client with a
 * purchase-update listener, connects, then queries subscription state and product details.
 * getProduct and doSub parse a JSON request, look up the SKU, launch the billing flow with a
 * random order id, and tell the order server about the new order on a background executor. The
 * purchase listener sends each bought item to the server for verification, and completePurchase
 * later acknowledges or consumes the tokens the game hands back. The fields details, orderId,
 * purchaseScene and purchasing carry state from each launch into the later callbacks, and each new
 * launch overwrites them.
 */
package cn.net.solvono.sharetracesdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.net.solvono.sharetracesdk.MainThreadHandler;
import cn.net.solvono.sharetracesdk.analytics.AnalyticsReporter;
import cn.net.solvono.sharetracesdk.bridge.SDKCallbackManager;
import cn.net.solvono.sharetracesdk.executor.ExecutorHolder;
import cn.net.solvono.sharetracesdk.model.ConfigurationModel;
import cn.net.solvono.sharetracesdk.storage.PreferenceStore;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; init must run before the public purchase methods do
 * anything, because most of them return at once while initSuccess is false.
 */
public class ShareTracePayManager {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static ShareTracePayManager instance;
    private final static String TAG = "ShareTracePayManager";

    // 权益是否有效
    private boolean subsAvailable;

    // 是否初始化成功
    private boolean initSuccess = false;

    /**
     * Lazily creates the shared manager on first use; later calls return the same object.
     */
    public static ShareTracePayManager getInstance(){
        if(instance == null)
            instance = new ShareTracePayManager();

        return instance;
    }

    private ShareTracePayManager(){

        subsAvailable = false;
    }

    /**
     * Built in init; stays null before that, which is why the public entry points check
     * initSuccess before touching it.
     */
    private BillingClient mBillingClient;

    /**
     * SKU details of the most recently launched purchase, set just before launchBillingFlow;
     * reportEvent and the two revenue loggers read it and return early while it is null.
     */
    private SkuDetails details;

    /**
     * A fresh UUID is set on every launch and sent as the profile id of the purchase; the purchase
     * listener reads it to build the cancel request for the latest order.
     */
    private String orderId = "";

    /**
     * Set to true just before a billing flow is launched and cleared one second after the purchase
     * listener finishes; backAndGetSubStatus does nothing while it is true.
     */
    private boolean purchasing = false;

    /**
     * Kept from init and used for the billing flow, preference reads and the package name put into
     * every server request.
     */
    private Activity activity;

    /**
     * The "scene" value from the game's last purchase request, sent with every purchase analytics
     * event.
     */
    private String purchaseScene = "";


    /**
     * Must be called first; it sets initSuccess, builds the billing client, and once connected
     * runs the first subscription check and product lookup.
     */
    public void init(Activity activity){

        this.activity = activity;

        // Class.forName tells whether the Facebook app-events library is present at runtime; when
        // it is missing, logger stays null and logPurchaseToFB becomes a no-op.
        boolean haveFacebook = true;
        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");
        }catch (Exception e){
            haveFacebook = false;
        }

        if(haveFacebook) {
            logger = AppEventsLogger.newLogger(activity);
        }

        // Receives the result of every billing flow this client launches; each failure branch
        // tells the game "paidCancel" and tells the server to cancel, while OK hands the purchases
        // to handlePayment.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {

            Log.e(TAG,"response==" + billingResult.getResponseCode());

            // Built when the callback runs, so it holds the orderId of the most recent launch
            // rather than one stored with the purchase.
            String url = "https://orders.example/google_pay?action=cancel&order_id=" + orderId;
            switch (billingResult.getResponseCode()){
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    reportEvent("purchase_fail","cancel");
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    ExecutorHolder.getInstance().executor.execute(() -> cancelOrder(url));
                    break;
                // The product is already owned, so besides cancelling the new order it rechecks
                // in-app history; any unverified purchase found there is sent to the server by
                // handlePurchase.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    reportEvent("purchase_fail","item_already_owned");
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    ExecutorHolder.getInstance().executor.execute(() -> cancelOrder(url));
                    checkHistory(false);
                    break;
                case BillingClient.BillingResponseCode.OK:

                    // Returning here leaves the lambda, so the delayed reset of purchasing at the
                    // end of the listener does not run for this result.
                    if(list == null)
                        return;

                    handlePayment(list);
                    break;
                // Any other code, for example a network or service error, is reported with the
                // debug message and numeric code joined by "::".
                default:
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    ExecutorHolder.getInstance().executor.execute(() -> cancelOrder(url));
                    reportEvent("purchase_fail",billingResult.getDebugMessage() + "::" + billingResult.getResponseCode());
                    break;
            }


            // Clears purchasing on the main thread one second after the result, so
            // backAndGetSubStatus starts querying again only after that delay.
            MainThreadHandler.getHandler().postDelayed(() -> purchasing = false,1000);
        };

        // Set before the connection result is known; later calls rely on their own isReady checks
        // to reconnect instead of on this flag.
        initSuccess = true;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // onBillingSetupFinished runs whatever its response code, so both queries are attempted
        // even when setup reports an error.
        if(!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    getSubState(false);
                    getProducts();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // 断开连接
                }
            });
        } else {
            getSubState(false);
            getProducts();
        }
    }

    /**
     * Public entry for finding unfinished purchases: connects if needed, then checks in-app
     * history, the subscription state and the product list.
     */
    public void doCheck() {

        if(!initSuccess)
            return;

        if(!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    checkHistory(true);
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } else {
            checkHistory(true);
        }
    }

    /**
     * queryPurchasesAsync returns at once, so getSubState and getProducts start before the in-app
     * result arrives and the three callbacks may finish in any order.
     */
    private void checkHistory(boolean needGetProducts) {

        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An empty history produces no server call; only a non-empty list goes to
                    // handlePurchase.
                    if (!list.isEmpty()) {
                        handlePurchase(list);
                    }
                }

            }
        });

        getSubState(false);

        if(needGetProducts)
            getProducts();
    }

    private AppEventsLogger logger;

    /**
     * Sends revenue for the last launched SKU to Adjust, but only when the configuration holds an
     * event token for it.
     */
    private void logEventToAdjust(){

        String token = ConfigurationModel.getConfig().getGooglePayModel().getEventToken();
        if (TextUtils.isEmpty(token))
            return;

        if(details == null){
            return;
        }

        // Prices come in micros, millionths of a unit: 4990000 micros divides to 4.99 in the SKU's
        // currency.
        double amount = details.getPriceAmountMicros() / 1000000.0;
        String currency = details.getPriceCurrencyCode();

        AdjustEvent adjustEvent = new AdjustEvent(token);

        adjustEvent.setRevenue(amount, currency);
        Adjust.trackEvent(adjustEvent);

        Log.e(TAG,"logEventToAdjust::" + token + "::" + amount + "::" + currency);

    }

    /**
     * Logs the purchase amount, currency and SKU id through the Facebook logger; it skips when the
     * library was not found in init or no SKU was launched.
     */
    private void logPurchaseToFB(){
        if(logger == null)
            return;

        if(details == null){
            return;
        }

        double amount = details.getPriceAmountMicros() / 1000000.0;
        // The double is turned into a string first so BigDecimal gets the printed value, for
        // example "4.99", rather than the double's exact binary expansion.
        String amountStr = amount + "";

        String currency = details.getPriceCurrencyCode();

        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, details.getSku());

        // Currency.getInstance throws IllegalArgumentException for a code it does not know, and
        // that exception reaches handlePayment's caller because this call is made outside its try
        // block.
        logger.logPurchase(new BigDecimal(amountStr), Currency.getInstance(currency),bundle);

        Log.e(TAG,"logPurchaseToFB::" + amountStr + "::" + currency);

    }

    //处理购买
    private void handlePayment(List<Purchase> list) {

        // Handles purchases from a finished billing flow one at a time; each purchased item leads
        // to its own verify request on the executor.
        for (Purchase purchase : list) {

            // Pending purchases are skipped here and are not sent for verification.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            // A purchase with no SKUs, or with no account identifiers just below, ends the whole
            // method, so later purchases in the same list are not processed.
            if(purchase.getSkus().isEmpty()) {
                return;
            }

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if(accountIdentifiers == null)
                return;

            // 调用sdk的第一个成功时机
            logEventToAdjust();
            // Both revenue loggers use the details field, that is the last launched SKU, not the
            // SKU of this purchase.
            logPurchaseToFB();

            try {

                // This local shadows the field: it is the order UUID that was passed as the
                // profile id when the flow launched, read back from the purchase.
                String orderId = accountIdentifiers.getObfuscatedProfileId();
                // When no "gaid" has been stored, the order id is used in its place.
                String gaid = PreferenceStore.getString(activity, "gaid", orderId);
                String uid = accountIdentifiers.getObfuscatedAccountId();

                String originalJson = purchase.getOriginalJson();

                String product = purchase.getSkus().get(0);

                Log.e(TAG,"handlePayment==" + purchase.getOriginalJson());

                String purchaseToken = purchase.getPurchaseToken();

                JSONObject json = new JSONObject();
                json.put("token", purchaseToken);
                json.put("product",product);

                // A purchase is treated as a subscription when its raw JSON contains the text
                // "autoRenewing"; any other purchase is treated as in-app.
                if(originalJson.contains("autoRenewing")){
                    // Subscriptions that are already acknowledged have been completed before, so
                    // they are skipped without another verify request.
                    if(purchase.isAcknowledged())
                        continue;
                    json.put("order_type","subs");
                    // This one-element array is passed to verifyOrder and then to the game in
                    // "paidSuccess"; its token and order_type fields are what completePurchase
                    // reads when the game hands it back.
                    JSONArray array = new JSONArray().put(json);

                    String url = "https://orders.example/google_pay?action=verify" + "&order_id=" + orderId
                            + "&gaid=" + gaid + "&uid=" + uid
                            + "&package=" + activity.getPackageName() + "&product_id=" + product + "&order_type=subs"
                            + "&token=" + purchaseToken;

                    ExecutorHolder.getInstance().executor.execute(() -> verifyOrder(url,array.toString()));

                } else {
                    json.put("order_type", BillingClient.SkuType.INAPP);

                    JSONArray array = new JSONArray().put(json);

                    String url = "https://orders.example/google_pay?action=verify" + "&order_id=" + orderId
                            + "&gaid=" + gaid + "&uid=" + uid
                            + "&package=" + activity.getPackageName() + "&product_id=" + product + "&order_type=inapp"
                            + "&token=" + purchaseToken;

                    // Same request as the subscription branch apart from order_type; the verify
                    // call blocks, so it runs on the shared executor instead of the billing
                    // callback thread.
                    ExecutorHolder.getInstance().executor.execute(() -> verifyOrder(url, array.toString()));
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Batch version of handlePayment used for purchase history: it collects every purchased item
     * that still needs verification into one array and sends a single verify_list request, with no
     * revenue logging.
     */
    private void handlePurchase(List<Purchase> list) {
        JSONArray array = new JSONArray();

        // Unlike handlePayment there is no per-order fallback here, so a missing gaid is sent as
        // "0000".
        String gaid = PreferenceStore.getString(activity, "gaid", "0000");
        boolean hasOrders = false;
        for(Purchase purchase : list) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            // As in handlePayment, a purchase without SKUs or account identifiers ends the whole
            // batch, and no request is sent for the items collected before it.
            if(purchase.getSkus().isEmpty()) {
                return;
            }

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if(accountIdentifiers == null)
                return;

            try {

                String orderId = accountIdentifiers.getObfuscatedProfileId();
                String uid = accountIdentifiers.getObfuscatedAccountId();

                String originalJson = purchase.getOriginalJson();

                String product = purchase.getSkus().get(0);

                Log.e(TAG, "handlePurchase==" + originalJson);

                String purchaseToken = purchase.getPurchaseToken();

                JSONObject json = new JSONObject();
                json.put("token", purchaseToken);
                json.put("product", product);
                // Each entry carries its own order id and uid because the single batch request has
                // no per-order query parameters.
                json.put("order_id",orderId);
                json.put("uid",uid);

                // Subscriptions are listed only while unacknowledged; in-app purchases are listed
                // whatever their acknowledgment state, since they are completed by consuming them.
                if (originalJson.contains("autoRenewing")) {
                    if (!purchase.isAcknowledged()) {
                        json.put("order_type", "subs");
                        array.put(json);
                        hasOrders = true;
                    }
                } else {
                    json.put("order_type", BillingClient.SkuType.INAPP);
                    array.put(json);
                    hasOrders = true;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing to verify, for example when every subscription is acknowledged, means no request
        // at all.
        if(!hasOrders)
            return;

        // The infos array is added to the query string as raw JSON text.
        String url = "https://orders.example/google_pay?action=verify_list"
                + "&gaid=" + gaid
                + "&package=" + activity.getPackageName() + "&infos=" + array.toString();


        ExecutorHolder.getInstance().executor.execute(() -> verifyList(url));
    }

    // 确认订阅或消耗内购订单
    public void completePurchase(String infos) {

        // Expects a JSON array such as
        // [{"order_type":"subs","token":"a"},{"order_type":"inapp","token":"b"}]: the first token
        // is acknowledged and the second consumed.
        if(!initSuccess) {
            return;
        }

        try {

            JSONArray array = new JSONArray(infos);

            for(int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);

                String order_type = object.getString("order_type");
                String token = object.getString("token");

                // Only the exact value "subs" leads to acknowledgment; any other order_type,
                // including "inapp", is consumed so that it can be bought again.
                if ("subs".equals(order_type)) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

                    // The acknowledge and consume results are only logged; the game gets no
                    // callback for them.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        Log.e(TAG, "acknowledgePurchase==" + billingResult.getResponseCode());
                    });

                } else {

                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

                    mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                        Log.e(TAG, "consumeAsync==" + billingResult.getResponseCode());
                    });
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Publishes the configured product and subscription catalogues to the game; without a Google
     * Pay configuration it returns with no callback.
     */
    public void getProducts(){

        ConfigurationModel.GooglePayModel model = ConfigurationModel.getConfig().getGooglePayModel();
        if(model == null)
            return;

        if(!mBillingClient.isReady()){
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    // Unlike init, this path queries only when the connection succeeds, and it
                    // tells the game nothing when it fails.
                    if(code == BillingClient.BillingResponseCode.OK){
                       doQuery(model);
                    }

                }
                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        }else {
            doQuery(model);
        }
    }

    /**
     * Takes a JSON request such as {"product":"coins_100","scene":"shop"} and starts an in-app
     * purchase; a missing key throws JSONException, which reaches the game as "paidError" with the
     * exception message.
     */
    public void getProduct(String product){

        try{
            JSONObject object = new JSONObject(product);
            String sku = object.getString("product");

            // The scene is stored before the initSuccess check, so it changes even when the call
            // then returns without buying.
            purchaseScene = object.getString("scene");

            if(!initSuccess)
                return;

            if(!mBillingClient.isReady()){
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        int code = billingResult.getResponseCode();

                        if(code == BillingClient.BillingResponseCode.OK){
                            doQuery(sku);
                            return;
                        }
                        // Setup failure and a later disconnect both report "paidError" with a
                        // reason prefix and the SKU, for example "billingResult::coins_100".
                        SDKCallbackManager.getInstance().callbackToGame("paidError","billingResult::" + sku);

                    }
                    @Override
                    public void onBillingServiceDisconnected() {

                        SDKCallbackManager.getInstance().callbackToGame("paidError","BillingServiceDisconnected::" + sku);

                    }
                });

            }else {
                doQuery(sku);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            SDKCallbackManager.getInstance().callbackToGame("paidError",exception.getMessage());
        }

    }

    /**
     * Runs the in-app and subscription lookups as two independent async queries, answered as
     * "productList" and "subList"; either may arrive first, and an empty or absent ID list skips
     * that query.
     */
    private void doQuery(ConfigurationModel.GooglePayModel model){

        String[]  inappList = model.getProductIDs();

        if(inappList != null && inappList.length != 0) {

            List<String> skuList = Arrays.asList(inappList);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {

                            // An empty result gives the game no callback, the same as a failed
                            // query.
                            if(skuDetailsList.isEmpty())
                                return;

                            Gson gson = new Gson();

                            List<Object> list = new ArrayList<>();

                            for(SkuDetails item : skuDetailsList){
                                // Parsing each original JSON into a generic object makes the list
                                // serialize as an array of JSON objects instead of an array of
                                // quoted strings.
                                Object o = gson.fromJson(item.getOriginalJson(),Object.class);
                                list.add(o);
                            }

                            String listJson = gson.toJson(list);

                            SDKCallbackManager.getInstance().callbackToGame("productList", listJson);

                            Log.e(TAG, "INAPPListJson==" + listJson);

                        } else {
                            Log.e(TAG,"code != OK");
                        }
                    });
        }


        String[]  subList = model.getSubIDs();

        if(subList != null && subList.length != 0) {

            List<String> skuList = Arrays.asList(subList);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        // Here a null list returns before the response code is checked, so that
                        // case is not logged.
                        if(skuDetailsList == null)
                            return;

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            if(skuDetailsList.isEmpty())
                                return;

                            Gson gson = new Gson();

                            List<Object> list = new ArrayList<>();

                            for(SkuDetails item : skuDetailsList){
                                Object o = gson.fromJson(item.getOriginalJson(), Object.class);
                                list.add(o);
                            }

                            String listJson = gson.toJson(list);

                            SDKCallbackManager.getInstance().callbackToGame("subList", listJson);

                            Log.e(TAG, "subListJson==" + listJson);

                        } else {
                            Log.e(TAG,"code==" + billingResult.getResponseCode() + ", size==" + skuDetailsList.size());
                        }
                    });
        }

    }

    /**
     * Looks up one in-app SKU and, when found, launches its billing flow; an unknown SKU or a
     * failed query reports "paidError" with the SKU id.
     */
    private void doQuery(String product){

        List<String> skuList = new ArrayList<>();
        skuList.add(product);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {

                    int code = billingResult.getResponseCode();
                    if(code == BillingClient.BillingResponseCode.OK && skuDetailsList != null){

                        if(skuDetailsList.size() == 0) {
                            Log.e(TAG, "size == 0");
                            SDKCallbackManager.getInstance().callbackToGame("paidError",product);
                            return;
                        }

                        // purchasing is set before the launch and stays set even when the launch
                        // fails; in that case the purchase listener is not called and never clears
                        // it.
                        purchasing = true;
                        details = skuDetailsList.get(0);

                        Log.e(TAG, "inappJson==" + details.getOriginalJson());

                        // The analytics distinct id becomes the account id of the purchase and
                        // comes back in handlePayment as uid.
                        String uid = SensorsDataAPI.sharedInstance().getDistinctId();
                        // A new UUID for each attempt; passed as the profile id it returns with
                        // the purchase, which links the server's create, verify and cancel calls
                        // for the same order.
                        orderId = UUID.randomUUID().toString();
                        String gaid = PreferenceStore.getString(activity, "gaid", orderId);

                        Log.e(TAG,"uid==" + uid + ", orderId==" + orderId);

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(details)
                                .setObfuscatedAccountId(uid)
                                .setObfuscatedProfileId(orderId)
                                .build();

                        BillingResult result = mBillingClient.launchBillingFlow(activity, billingFlowParams);

                        int launchCode = result.getResponseCode();

                        // The server order is created, and "purchase_submit" reported, only when
                        // the billing screen actually launched.
                        if(launchCode == BillingClient.BillingResponseCode.OK) {

                            String url = "https://orders.example/google_pay?action=create" + "&order_id=" + orderId
                                    + "&uid=" + uid + "&gaid=" + gaid + "&package=" + activity.getPackageName() + "&product_id=" + details.getSku()
                                    + "&type=" + details.getType() + "&title=" + details.getTitle() + "&price=" + details.getPrice()
                                    + "&micros=" + details.getPriceAmountMicros() + "&currency=" + details.getPriceCurrencyCode()
                                    + "&original_json=" + details.getOriginalJson();

                            ExecutorHolder.getInstance().executor.execute(() -> createOrder(url));

                            reportEvent("purchase_submit","");

                        }

                        Log.d(TAG, "result code==" + launchCode);

                    } else {
                        Log.e(TAG, "code == " + code);
                        SDKCallbackManager.getInstance().callbackToGame("paidError",product);
                    }
                });
    }

    /**
     * Sends one analytics event built from the last launched SKU plus the stored scene; it does
     * nothing before any launch, and an empty errorMsg leaves out "purchase_failtype".
     */
    private void reportEvent(String eventName,String errorMsg) {

        if(details == null)
            return;

        HashMap<String,Object> paras = new HashMap<>();
        paras.put("purchase_id", details.getSku());
        paras.put("purchase_scene",purchaseScene);
        paras.put("purchase_type",details.getType());
        paras.put("purchase_currency_code",details.getPriceCurrencyCode());
        paras.put("purchase_price",details.getPrice());
        paras.put("purchase_amount_micros",details.getPriceAmountMicros());

        if(!TextUtils.isEmpty(errorMsg)) {
            paras.put("purchase_failtype", errorMsg);
        }

        AnalyticsReporter.getInstance().trackEvent(eventName,paras);
    }

    /**
     * Subscription counterpart of getProduct; it parses the request only to check it and read the
     * scene, then passes the raw JSON string on to be parsed again.
     */
    public void doSub(String product){

        if(!initSuccess)
            return;

        try{

            JSONObject object = new JSONObject(product);
            String productId = object.getString("product");

            purchaseScene = object.getString("scene");

            if(!initSuccess)
                return;

            if(!mBillingClient.isReady()){
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        int code = billingResult.getResponseCode();

                        if(code == BillingClient.BillingResponseCode.OK){
                            doQueryAndSub(product);
                            return;
                        }

                        SDKCallbackManager.getInstance().callbackToGame("paidError","billingResult::" + productId);

                    }
                    @Override
                    public void onBillingServiceDisconnected() {

                        SDKCallbackManager.getInstance().callbackToGame("paidError","BillingServiceDisconnected::" + productId);

                    }
                });

            }else {
                doQueryAndSub(product);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike getProduct, a malformed request reports "paidError" with an empty message.
            SDKCallbackManager.getInstance().callbackToGame("paidError","");
        }
    }

    /**
     * Re-parses the request, queries it as a SUBS SKU and launches the flow the same way doQuery
     * does, but reports no "purchase_submit" event after a successful launch.
     */
    private void doQueryAndSub(String product){

        try {
            JSONObject object = new JSONObject(product);
            String productId = object.getString("product");

            purchaseScene = object.getString("scene");

            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null){

                            if(skuDetailsList.size() == 0) {
                                SDKCallbackManager.getInstance().callbackToGame("paidError",productId);
                                return;
                            }

                            // Overwrites the same shared purchase state as an in-app launch, so
                            // the purchase listener treats the latest launch of either kind as the
                            // current one.
                            purchasing = true;
                            details = skuDetailsList.get(0);

                            Log.e(TAG, "subJson==" + details.getOriginalJson());

                            String uid = SensorsDataAPI.sharedInstance().getDistinctId();
                            orderId = UUID.randomUUID().toString();
                            String gaid = PreferenceStore.getString(activity, "gaid", orderId);

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(details)
                                    .setObfuscatedAccountId(uid)
                                    .setObfuscatedProfileId(orderId)
                                    .build();
                            BillingResult result = mBillingClient.launchBillingFlow(activity, billingFlowParams);

                            int code = result.getResponseCode();

                            if(code == BillingClient.BillingResponseCode.OK){

                                String url = "https://orders.example/google_pay?action=create" + "&order_id="
                                        + orderId + "&uid=" + uid + "&gaid=" + gaid
                                        + "&package=" + activity.getPackageName() + "&product_id=" + details.getSku()
                                        + "&type=" + details.getType() + "&title=" + details.getTitle() + "&price=" + details.getPrice()
                                        + "&micros=" + details.getPriceAmountMicros() + "&currency=" + details.getPriceCurrencyCode()
                                        + "&original_json=" + details.getOriginalJson();


                                ExecutorHolder.getInstance().executor.execute(() -> createOrder(url));

                            }

                            Log.d(TAG, "result code==" + code);

                        } else {
                            Log.e(TAG,"code != 0");
                            SDKCallbackManager.getInstance().callbackToGame("paidError","");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            SDKCallbackManager.getInstance().callbackToGame("paidError","");
        }
    }

    /**
     * Refreshes subscription status on request, but not before init or while a purchase flow is in
     * progress or was closed less than a second ago.
     */
    public void backAndGetSubStatus(){

        if(!initSuccess)
            return;

        if(purchasing)
            return;

        if(mBillingClient.isReady())
            getSubState(false);
        else
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    getSubState(false);
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

    }

    /**
     * Queries active subscriptions, sends the game "subsAvailable" and, when true, "startTime",
     * and updates subsAvailable; with afterPurchase true it skips handlePurchase because
     * verifyOrder has already handled that purchase.
     */
    private void getSubState(boolean afterPurchase){

        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                int code = billingResult.getResponseCode();

                if(code == BillingClient.BillingResponseCode.OK){
                    // No subscriptions at all reports "false" and skips the history handling
                    // below.
                    if(list.isEmpty()) {
                        SDKCallbackManager.getInstance().callbackToGame("subsAvailable","false");
                        subsAvailable = false;
                        return;
                    }

                    if(!afterPurchase) {
                        handlePurchase(list);
                    }

                    // Only the first subscription in the list decides the result; autoRenewing
                    // true counts as available, false as not.
                    Purchase subs = list.get(0);

                    try {
                        JSONObject subsObject = new JSONObject(subs.getOriginalJson());
                        boolean autoRenewing = subsObject.getBoolean("autoRenewing");
                        int purchaseState = subsObject.getInt("purchaseState");
                        if(autoRenewing){
                            SDKCallbackManager.getInstance().callbackToGame("subsAvailable","true");
                            // purchaseTime is the purchase time in epoch milliseconds, sent to the
                            // game as a decimal string.
                            SDKCallbackManager.getInstance().callbackToGame("startTime",(subsObject.getLong("purchaseTime") + ""));
                            subsAvailable = true;
                        }else {
                            SDKCallbackManager.getInstance().callbackToGame("subsAvailable","false");
                            Log.e(TAG,"No Subs");
                            subsAvailable = false;
                        }
                    } catch (JSONException e) {
                        subsAvailable = false;
                        SDKCallbackManager.getInstance().callbackToGame("subsAvailable","false");
                        e.printStackTrace();
                    }

                    return;
                }

                // Reached only when the query itself failed; the game is told "false" even if a
                // subscription exists.
                subsAvailable = false;
                Log.e(TAG,"responseCode==" + code);
                SDKCallbackManager.getInstance().callbackToGame("subsAvailable","false");
            }
        });
    }

    /**
     * Returns the value cached by the last getSubState callback; it is false until that first
     * query answers.
     */
    public boolean subsAvailable(){
        return subsAvailable;
    }


    /**
     * Tells the order server about a newly launched order by GET; the body is only logged, and any
     * failure is tracked as "create_order_error" without affecting the purchase.
     */
    private void createOrder(String url) {

        Log.e(TAG,"createOrder::" + url);

        BufferedReader reader = null;

        try {
            InputStream in = null;

            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            // The 5-second limit applies to reads; no connect timeout is set, so the connection
            // attempt uses the default.
            connection.setReadTimeout(5000);//设置超时时间

            connection.setRequestMethod("GET");

            in = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line = "";

            // Lines are joined without separators, which is enough for a JSON body.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            String result = response.toString();

            int responseCode = connection.getResponseCode();

            Log.e(TAG,"create order result = " + result);

        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String,Object> paras = new HashMap<>();
            paras.put("error_msg",e.getMessage());

            AnalyticsReporter.getInstance().trackEvent("create_order_error",paras);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

        }
    }

    /**
     * Sends the batch built by handlePurchase; when the HTTP status is 200 and the body's "code"
     * is 200, the returned "infos" array goes to the game as "incompleteList" so it can deliver
     * items and then call completePurchase.
     */
    private void verifyList(String url){
        Log.e(TAG,"verifyList::" + url);

        BufferedReader reader = null;

        try {
            InputStream in = null;

            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setReadTimeout(30000);//设置超时时间
            connection.setRequestMethod("GET");

            in = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            String result = response.toString();

            Log.e(TAG,"verify list result = " + result);

            int responseCode = connection.getResponseCode();

            // Any other HTTP status or body code ends quietly, and the game receives no callback.
            if(responseCode == HttpURLConnection.HTTP_OK){
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");

                if(code == 200){
                    JSONArray array = object.getJSONArray("infos");

                    SDKCallbackManager.getInstance().callbackToGame("incompleteList",array.toString());

                }
            }

        } catch (Exception e) {
            Log.e(TAG,"verify list Exception = ");
            e.printStackTrace();
            HashMap<String,Object> paras = new HashMap<>();
            paras.put("error_msg",e.getMessage());

            AnalyticsReporter.getInstance().trackEvent("verify_list_error",paras);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

        }
    }

    /**
     * Verifies one purchase and maps the result: body code 200 gives "paidSuccess" with infoList,
     * 201 gives "paidCancel", any other code gives "paidError" with the returned product, and a
     * request or parse failure gives "paidError" with the exception message.
     */
    private void verifyOrder(String url, String infoList){

        Log.e(TAG, "verifyOrder::" + url);

        BufferedReader reader = null;

        try {
            InputStream in = null;

            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setReadTimeout(30000);//设置超时时间
            connection.setRequestMethod("GET");

            in = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            String result = response.toString();

            Log.e(TAG,"verify order result = " + result);

            int responseCode = connection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK){
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                // Read before the code is checked, so a response without "product" throws and
                // reaches the catch as "paidError" even when code is 200.
                String product = object.getString("product");
                if(code == 200){

                    reportEvent("purchase_success","");

                    SDKCallbackManager.getInstance().callbackToGame("paidSuccess", infoList);

                    // Refreshes the subscription flag after a successful purchase; passing true
                    // keeps getSubState from sending the same purchases to verify_list again.
                    getSubState(true);

                    return;
                } else if(code == 201){
                    SDKCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    return;
                }

              SDKCallbackManager.getInstance().callbackToGame("paidError", product);

                return;
            }

            // HttpURLConnection already throws from getInputStream for 4xx and 5xx statuses, so
            // this line sees only other non-200 responses such as 201 or 204.
            SDKCallbackManager.getInstance().callbackToGame("paidError", result);

        } catch (Exception e) {
            SDKCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
            Log.e(TAG,"verify order Exception = ");
            e.printStackTrace();
            HashMap<String,Object> paras = new HashMap<>();
            paras.put("error_msg",e.getMessage());

            AnalyticsReporter.getInstance().trackEvent("verify_order_error",paras);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

        }
    }

    /**
     * Best-effort cancel of the latest order after a failed or cancelled flow; the result is only
     * logged and errors are printed, with no callback or analytics.
     */
    private void cancelOrder(String url){

        Log.e(TAG,"cancelOrder::" + url);

        BufferedReader reader = null;

        try {
            InputStream in = null;

            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setReadTimeout(5000);//设置超时时间
            connection.setRequestMethod("GET");

            in = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            Log.e(TAG,"cancelOrder::" + response.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
