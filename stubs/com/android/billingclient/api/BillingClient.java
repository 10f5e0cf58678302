package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.Received;

/**
 * Stand-in for Google Play Billing. Its catalog is what the start (as the Play console) or a test
 * lists. It answers unpaid: nothing is owned and every billing flow ends cancelled, unless a
 * test's own call owns a purchase or says how the next flow ends.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<SkuDetails> catalog = new ArrayList<>();
    /** The purchases this account owns, as the store's JSON, each with "type" beside. */
    private static final List<JSONObject> owned = new ArrayList<>();
    private static int nextFlow = BillingResponseCode.USER_CANCELED;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The Play console: a product of the catalog, as the details' JSON. */
    public static synchronized void list(String skuDetailsJson) throws JSONException {
        catalog.add(new SkuDetails(skuDetailsJson));
    }

    /** A test's own call: this account owns the purchase (the store's JSON). */
    public static synchronized void own(String type, String purchaseJson) throws JSONException {
        owned.add(new JSONObject(purchaseJson).put("type", type));
    }

    /** A test's own call: how the next billing flow ends; OK pays it. */
    public static synchronized void endNextFlowWith(int responseCode) {
        nextFlow = responseCode;
    }

    /** A test's own call: the store as it was, with an empty catalog and nothing owned. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        nextFlow = BillingResponseCode.USER_CANCELED;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, where the library's build() throws
         * IllegalArgumentException; enablePendingPurchases above is likewise recorded nowhere.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Calls back OK at once on the caller's thread and never drops the connection, so
     * onBillingServiceDisconnected is never called; the library binds to the Play Store service
     * and answers asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    /**
     * Answers at once on the caller's thread, even before startConnection; the library answers
     * asynchronously and reports SERVICE_DISCONNECTED while not connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : catalog) {
                if (details.getType().equals(params.type) && params.skus.contains(details.getSku())) found.add(details);
            }
        }
        detailsListener.onSkuDetailsResponse(ok(), found);
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject purchase : owned) {
                if (purchase.optString("type").equals(type)) found.add(toPurchase(purchase));
            }
        }
        purchasesListener.onQueryPurchasesResponse(ok(), found);
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.remove("type");
            return new Purchase(copy.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject ownedWith(String key, String value) {
        for (JSONObject purchase : owned) {
            if (purchase.optString(key).equals(value)) return purchase;
        }
        return null;
    }

    /** The flow's screen opens (OK); the player's answer reaches the listener later, on the main thread. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.skuDetails;
        int end;
        synchronized (BillingClient.class) {
            end = ownedWith("productId", details.getSku()) != null ? BillingResponseCode.ITEM_ALREADY_OWNED : nextFlow;
            nextFlow = BillingResponseCode.USER_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Received.log("billing", "flow " + details.getSku() + " ends " + end);
            if (end != BillingResponseCode.OK) {
                listener.onPurchasesUpdated(new BillingResult(end, "billing flow ended with " + end), null);
                return;
            }
            try {
                JSONObject purchase = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", context.getPackageName())
                        .put("productId", details.getSku())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("obfuscatedAccountId", params.accountId)
                        .put("obfuscatedProfileId", params.profileId)
                        .put("acknowledged", false);
                if (SkuType.SUBS.equals(details.getType())) purchase.put("autoRenewing", true);
                own(details.getType(), purchase.toString());
                listener.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(purchase.toString())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        JSONObject purchase = ownedWith("purchaseToken", params.purchaseToken);
        try {
            if (purchase != null) purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Received.log("billing", "acknowledged " + params.purchaseToken);
        ackListener.onAcknowledgePurchaseResponse(ok());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        synchronized (BillingClient.class) {
            owned.remove(ownedWith("purchaseToken", params.purchaseToken));
        }
        Received.log("billing", "consumed " + params.purchaseToken);
        consumeListener.onConsumeResponse(ok(), params.purchaseToken);
    }
}
