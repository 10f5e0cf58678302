/*
 * Runs the SDK's Google Play purchase path against the standin BillingClient and GameServer and
 * checks what reaches the game, the order server and the analytics channels. start lists a
 * one-time product GEM and a subscription VIP, launches AppActivity and calls GameBridge.init, so
 * each test begins with the catalog sent to the game. BillingClient.endNextFlowWith decides how
 * the next purchase flow ends; in these tests a flow not set this way ends in paidCancel. The
 * order server's calls are recorded as URL lines and picked out by their action parameter.
 */
package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.net.solvono.sharetracesdk.activity.cocos.AppActivity;
import cn.net.solvono.sharetracesdk.pay.ShareTracePayManager;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Received;

/** J11 in-app purchases, J12 subscriptions, J13 purchaseComplete and J14 queryIncomplete. */
public class PayTest extends SdkTest {
    /**
     * Products are in Play Billing's SKU JSON form, with price_amount_micros as millionths: 990000
     * is $0.99 and 1990000 is $1.99.
     */
    private static final String GEM = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"100 Gems\","
            + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";
    private static final String VIP = "{\"productId\":\"vip_week\",\"type\":\"subs\",\"title\":\"VIP\","
            + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";

    /** The catalog listed, the game started and purchases with it. */
    private static ActivityController<AppActivity> start() throws Exception {
        BillingClient.list(GEM);
        BillingClient.list(VIP);
        ActivityController<AppActivity> activity = launched();
        GameBridge.init();
        settle();
        return activity;
    }

    private static String subscription(boolean autoRenewing, boolean acknowledged) {
        return "{\"productId\":\"vip_week\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"sub-token\","
                + "\"obfuscatedAccountId\":\"uid\",\"obfuscatedProfileId\":\"order-s\",\"acknowledged\":" + acknowledged
                + ",\"autoRenewing\":" + autoRenewing + "}";
    }

    /**
     * Matching with contains means a filter for verify also catches action=verify_list lines.
     */
    private static List<String> server(String action) {
        return Arrays.asList(Received.by("server").stream().filter(l -> l.contains("action=" + action)).toArray(String[]::new));
    }

    @Test
    public void purchasesStartWithTheCatalogAndAnUnpaidPurchaseIsCancelled() throws Exception {
        start();
        // The catalog goes back to the game with each micros value as a double, so 990000 becomes
        // 990000.0, and the expected text is built with replace.
        assertEquals(Arrays.asList("[" + GEM.replace("990000", "990000.0") + "]"), calls("productList"));
        assertEquals(Arrays.asList("[" + VIP.replace("1990000", "1990000.0") + "]"), calls("subList"));
        // Before any subscription is bought, subsAvailable is sent once, as false.
        assertEquals(Arrays.asList("false"), calls("subsAvailable"));
        GameBridge.doPay("{\"product\":\"gem_100\",\"scene\":\"shop\"}");
        settle();
        assertEquals(Arrays.asList(""), calls("paidCancel"));
        List<String> sensors = Received.by("sensors");
        // The last two Sensors events are the submit and then the failure, whose purchase_failtype
        // is cancel.
        assertTrue(sensors.get(sensors.size() - 2).startsWith("purchase_submit {"));
        assertTrue(sensors.get(sensors.size() - 1).contains("\"purchase_failtype\":\"cancel\""));
        // The order id is cut from the create line's query, between order_id= and the next &. The
        // cancel call must name that same order and have got a 200.
        String order = server("create").get(0).split("order_id=")[1].split("&")[0];
        assertTrue(server("cancel").get(0).contains("order_id=" + order + " -> 200"));
        // An unknown product id and a body that is not JSON both end in paidError, and the first
        // of these carries the product id.
        GameBridge.doPay("{\"product\":\"gem_999\",\"scene\":\"shop\"}");
        GameBridge.doPay("not json");
        assertEquals("gem_999", calls("paidError").get(0));
        assertEquals(2, calls("paidError").size());
    }

    @Test
    public void aPaidPurchaseIsReportedVerifiedAndLeftIncompleteUntilConsumed() throws Exception {
        start();
        Received.clear();
        BillingClient.endNextFlowWith(BillingClient.BillingResponseCode.OK);
        GameBridge.doPay("{\"product\":\"gem_100\",\"scene\":\"shop\"}");
        settle();
        // A paid flow reports revenue to Adjust and Facebook in dollars taken from the micros, so
        // 990000 gives 0.99.
        assertEquals(Arrays.asList("event adjust_purchase_token revenue 0.99 USD"), Received.by("adjust"));
        assertEquals(Arrays.asList("purchase 0.99 USD Bundle[{fb_content_id=gem_100}]"), Received.by("facebook"));
        // paidSuccess data is a JSON array of purchase objects carrying product, order_type and
        // token.
        JSONObject paid = new JSONArray(calls("paidSuccess").get(0)).getJSONObject(0);
        assertEquals("gem_100", paid.getString("product"));
        assertEquals("inapp", paid.getString("order_type"));
        assertTrue(server("verify").get(0).contains("order_type=inapp"));
        // Buying the same product again before it is consumed ends as a cancel with an
        // item_already_owned event. The first purchase is then listed to the game as incomplete,
        // with the same token.
        GameBridge.doPay("{\"product\":\"gem_100\",\"scene\":\"shop\"}");
        settle();
        assertEquals(Arrays.asList(""), calls("paidCancel"));
        assertTrue(Received.by("sensors").stream().anyMatch(e -> e.contains("item_already_owned")));
        JSONObject incomplete = new JSONArray(calls("incompleteList").get(0)).getJSONObject(0);
        assertEquals(paid.getString("token"), incomplete.getString("token"));
        // purchaseComplete takes a JSON array of order_type and token pairs; text that is not JSON
        // must not throw. Once the paid purchase is completed, queryIncomplete makes no
        // verify_list call.
        GameBridge.purchaseComplete("[{\"order_type\":\"inapp\",\"token\":\"" + paid.getString("token") + "\"}]");
        GameBridge.purchaseComplete("not json");
        Received.clear();
        GameBridge.queryIncomplete();
        settle();
        assertEquals(Collections.emptyList(), server("verify_list"));
    }

    @Test
    public void aFlowThatFailsCancelsTheOrder() throws Exception {
        start();
        // The flow ends with response code 6, and the failtype text carries the code twice, as in
        // billing flow ended with 6::6.
        BillingClient.endNextFlowWith(6);
        GameBridge.doPay("{\"product\":\"gem_100\",\"scene\":\"shop\"}");
        settle();
        assertEquals(Arrays.asList(""), calls("paidCancel"));
        assertEquals(1, server("cancel").size());
        assertTrue(Received.by("sensors").stream().anyMatch(e -> e.contains("\"purchase_failtype\":\"billing flow ended with 6::6\"")));
    }

    @Test
    public void aPaidSubscriptionIsVerifiedAsSubsAndMakesSubsAvailable() throws Exception {
        ActivityController<AppActivity> activity = start();
        BillingClient.endNextFlowWith(BillingClient.BillingResponseCode.OK);
        GameBridge.doSub("{\"product\":\"vip_week\",\"scene\":\"shop\"}");
        settle();
        assertTrue(server("verify").get(0).contains("order_type=subs"));
        assertEquals("subs", new JSONArray(calls("paidSuccess").get(0)).getJSONObject(0).getString("order_type"));
        // A paid subscription moves subsAvailable from false to true and sends one startTime.
        assertEquals(Arrays.asList("false", "true"), calls("subsAvailable"));
        assertEquals(1, calls("startTime").size());
        assertTrue(GameBridge.getSubsAvailable());
        String token = new JSONArray(calls("paidSuccess").get(0)).getJSONObject(0).getString("token");
        GameBridge.purchaseComplete("[{\"order_type\":\"subs\",\"token\":\"" + token + "\"}]");
        // Completing a subs purchase acknowledges its token; that is the second record the billing
        // standin logs.
        assertEquals(Arrays.asList("acknowledged " + token), Received.by("billing").subList(1, 2));
        Received.clear();
        // One second of main-looper time passes before the resume. After it, subsAvailable is sent
        // again as true, and no verify_list is made for the already acknowledged purchase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.pause().resume();
        settle();
        assertEquals(Arrays.asList("true"), calls("subsAvailable"));
        assertEquals(Collections.emptyList(), server("verify_list"));
    }

    @Test
    public void subscriptionStateFollowsTheOwnedSubscription() throws Exception {
        ActivityController<AppActivity> activity = start();
        // With no flow ending set, the subscription purchase ends in paidCancel and subsAvailable
        // stays false.
        GameBridge.doSub("{\"product\":\"vip_week\",\"scene\":\"shop\"}");
        settle();
        assertEquals(Arrays.asList(""), calls("paidCancel"));
        assertFalse(GameBridge.getSubsAvailable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] owned = {subscription(false, true), subscription(true, false), "{\"productId\":\"vip_week\",\"purchaseToken\":\"t\"}"};
        List<String> states = new ArrayList<>();
        List<Integer> verifyLists = new ArrayList<>();
        // Each pass owns one subscription, and a pause and resume reads it again. An acknowledged
        // purchase that no longer renews gives false, a renewing unacknowledged one gives true and
        // one verify_list, and one with no state fields gives false.
        for (String purchase : owned) {
            BillingClient.reset();
            BillingClient.own("subs", purchase);
            Received.clear();
            activity.pause().resume();
            settle();
            states.addAll(calls("subsAvailable"));
            verifyLists.add(server("verify_list").size());
        }
        assertEquals(Arrays.asList("false", "true", "false"), states);
        assertEquals(Arrays.asList(0, 1, 0), verifyLists);
        assertFalse(GameBridge.getSubsAvailable());
    }

    @Test
    public void theServersVerdictDecidesThePayment() throws Exception {
        start();
        // The order server then holds o1 and o2 as created, with o2 cancelled, while o3 is never
        // created.
        for (String call : new String[]{"create&order_id=o1", "create&order_id=o2", "cancel&order_id=o2"}) {
            new URL("https://orders.example/google_pay?action=" + call + "&product_id=gem_100").openStream().close();
        }
        // verifyOrder is private, so reflection calls it with a verify URL and the data the game
        // gets on success.
        Method verify = ShareTracePayManager.class.getDeclaredMethod("verifyOrder", String.class, String.class);
        verify.setAccessible(true);
        for (String order : new String[]{"o1", "o2", "o3"}) {
            verify.invoke(ShareTracePayManager.getInstance(),
                    "https://orders.example/google_pay?action=verify&order_id=" + order + "&product_id=gem_100", "[" + order + "]");
        }
        verify.invoke(ShareTracePayManager.getInstance(), "https://orders.example/nowhere", "[]");
        settle();
        // Only o1, created and not cancelled, succeeds. o2 and o3 give one paidCancel and one
        // paidError naming gem_100. A URL the server does not serve gives paidError with that URL
        // and a verify_order_error event.
        assertEquals(Arrays.asList("[o1]"), calls("paidSuccess"));
        assertEquals(Arrays.asList(""), calls("paidCancel"));
        assertEquals(Arrays.asList("gem_100", "https://orders.example/nowhere"), calls("paidError"));
        assertTrue(Received.by("sensors").contains("verify_order_error {\"error_msg\":\"https:\\/\\/orders.example\\/nowhere\"}"));
    }
}
