/*
 * Exercises the Google Play payment bridge in RGAndroidCocosHelper and PayHelper.GPPay against a
 * BillingClient whose availability, catalogue and next purchase state the test sets directly.
 * beforeLaunch reads the three mutable fields, so a test that changes them must call launchApp()
 * again before the change takes effect. Purchases start through pay(). Their outcomes are read
 * back from the JavaScript the bridge sends to the game: js_PayCallBack carries a payment result
 * and js_payResendListCallBack the lost-order list, and both are parsed from their latest call.
 * The last test checks that one purchase event reaches AppsFlyer, Firebase and the Facebook
 * logger.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.cocos.helper.RGAndroidCocosHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatro.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Locale;

public class PaymentsTest extends AppTestBase {
    /**
     * Product that the game id "30" resolves to, as the price tests show; with30 decides whether
     * it is in the catalogue.
     */
    private static final String SKU = "gp.pb.product_30";

    /**
     * Mutable launch settings: by default the store is connected, both products are listed and
     * prices are in USD.
     */
    private boolean storeUp = true;
    private boolean with30 = true;
    private String currency = "USD";

    @Override
    protected void beforeLaunch() {
        // Setup only succeeds while this flag is true, so isReady() follows it.
        BillingClient.serviceAvailable = storeUp;
        if (with30) {
            // Only listed while with30 holds; without it, lookups by id "30" return an empty
            // price.
            BillingClient.addProduct(SKU, 4.99, currency);
        }
        BillingClient.addProduct("gp.pb.product_6", 0.99, currency);
    }

    private static void pay(String sku, String exchangeId) {
        // Only the game id, exchange id and SKU vary between calls. The exchange id comes back in
        // the pay result, so each test passes its own.
        RGAndroidCocosHelper.PayByProductId("30", exchangeId, "s1", 0, sku, "US", "");
    }

    /**
     * Takes the last js_PayCallBack script, cuts out the text between the first "('" and the last
     * "')", unescapes it as a JavaScript string and parses it as JSON. It throws if no payment
     * result has been sent yet.
     */
    private static JSONObject lastPayResult() throws Exception {
        List<String> results = scriptsStartingWith("js_PayCallBack");
        String script = results.get(results.size() - 1);
        String arg = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        return new JSONObject(unescapeJs(arg));
    }

    /**
     * Same extraction as lastPayResult, but the payload is a JSON array with one entry per
     * unconsumed purchase.
     */
    private static JSONArray lastResendList() throws Exception {
        List<String> lists = scriptsStartingWith("js_payResendListCallBack");
        String script = lists.get(lists.size() - 1);
        return new JSONArray(unescapeJs(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"))));
    }

    @Test
    public void launchLoadsTheProductsAndResumeSetsUpAgainWhenNotReady() throws Exception {
        assertTrue(PayHelper.GPPay.isReady());
        assertEquals("$4.99", RGAndroidCocosHelper.GetStorePriceById("30"));

        // Relaunches with the store down and then brings it up, so only the pause/resume cycle can
        // set the client up again.
        storeUp = false;
        launchApp();
        assertFalse(PayHelper.GPPay.isReady());
        BillingClient.serviceAvailable = true;
        controller.pause().resume();
        assertTrue(PayHelper.GPPay.isReady());
    }

    @Test
    public void pricesOfTheStore() {
        assertEquals("$4.99", RGAndroidCocosHelper.GetStorePriceById("30"));
        assertEquals("4.99", RGAndroidCocosHelper.GetStorePriceValById("30"));
        assertEquals("$0.99", RGAndroidCocosHelper.GetStorePriceByGoodsId("gp.pb.product_6"));
        assertEquals("0.99", RGAndroidCocosHelper.GetStorePriceValByGoodsId("gp.pb.product_6"));
        assertEquals("USD", RGAndroidCocosHelper.getCurrencyById(SKU));
        assertEquals("USD", RGAndroidCocosHelper.GetStoreCurrentyCode());
        // Computed in float so the string matches Java's float formatting of 4.99 / 30, not the
        // double one.
        assertEquals(String.valueOf(4.99f / 30.0f), RGAndroidCocosHelper.GetStorePriceRate());
    }

    @Test
    public void pricePositionAndCurrencySignRules() throws Exception {
        assertEquals("left", RGAndroidCocosHelper.getPricePos());
        assertEquals("$.", RGAndroidCocosHelper.getStoreCurrencySign());
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("right", RGAndroidCocosHelper.getPricePos());
        } finally {
            // Restored in finally so a failing assertion cannot leak the German locale into later
            // tests.
            Locale.setDefault(before);
        }
        with30 = false;
        currency = "EUR";
        launchApp();
        // Without product_30 the price for id "30" is empty, while the currency sign follows the
        // EUR prices of the remaining product.
        assertEquals("", RGAndroidCocosHelper.GetStorePriceById("30"));
        assertEquals("€", RGAndroidCocosHelper.getStoreCurrencySign());
    }

    @Test
    public void unpaidPurchaseReportsTheStoreCode() throws Exception {
        // No purchase state is set, so the purchase does not complete and the store's code is
        // reported with result 0.
        pay(SKU, "ex-1");
        JSONObject result = lastPayResult();
        assertEquals(0, result.getInt("result"));
        assertEquals("GP_ERROR_CODE_1", result.getString("errMsg"));
    }

    @Test
    public void paidPurchaseIsReportedAndAcknowledged() throws Exception {
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        pay(SKU, "ex-2");
        JSONObject result = lastPayResult();
        assertEquals(1, result.getInt("result"));
        assertEquals("googleplay", result.getString("pay_method"));
        assertEquals("ex-2", result.getString("exchangeId"));
        assertTrue(result.getString("channelOrderId").startsWith("GPA."));
        assertFalse(result.getString("signature").isEmpty());
        // signData arrives with escaped quotes, which are unescaped before parsing.
        JSONObject signData = new JSONObject(result.getString("signData").replace("\\\"", "\""));
        assertEquals(SKU, signData.getString("productId"));
        // The assertion runs inside the query callback, on the first owned purchase.
        PayHelper.GPPay.queryPurchasesInApp(purchases -> assertTrue(purchases.get(0).isAcknowledged()));
    }

    @Test
    public void pendingPurchaseOpensTheMessageBox() {
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        pay(SKU, "ex-3");
        // A pending purchase shows this message box, hides the waiting animation once and sends no
        // pay result.
        assertEquals("window.AppNativeJSCallback.js_openMsgBox(\"system_131845\",\"app_pay_009\");", lastScript());
        assertEquals(1, scriptsStartingWith("js_hideWaitingAniView").size());
        assertTrue(scriptsStartingWith("js_PayCallBack").isEmpty());
    }

    @Test
    public void ownedProductStartsTheLostOrderCheck() throws Exception {
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        pay(SKU, "ex-4");
        // Nothing consumed the first purchase, so it is still owned. Buying the same SKU again
        // fails with code 7 and sends the resend list.
        pay(SKU, "ex-5");
        assertEquals("GP_ERROR_CODE_7", lastPayResult().getString("errMsg"));
        assertEquals(SKU, lastResendList().getJSONObject(0).getString("GPSProductId"));
    }

    @Test
    public void clientThatIsNotSetUpReportsIt() throws Exception {
        storeUp = false;
        launchApp();
        pay(SKU, "ex-6");
        assertEquals("GP_ERROR_SERVICE_NOT_SETUP", lastPayResult().getString("errMsg"));
    }

    @Test
    public void lostOrdersAreResentAndTheirOrderIdsChecked() throws Exception {
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        pay(SKU, "ex-7");
        String orderId = lastPayResult().getString("channelOrderId");
        // The unconsumed purchase comes back with the same order id. The order ids are then sent
        // for the game to check, URI-encoded as a JSON array.
        RGAndroidCocosHelper.CheckLostOrders();
        JSONObject lost = lastResendList().getJSONObject(0);
        assertEquals(orderId, lost.getString("channelOrderId"));
        assertEquals(SKU, lost.getString("GPSProductId"));
        assertEquals("window.AppNativeJSCallback.js_checkConsumedOrders(\"" + Uri.encode("[\"" + orderId + "\"]") + "\");",
                lastScript());
    }

    @Test
    public void orderListSizeAnswersWithThePreviousCount() {
        // Each call answers with the count from the previous query and starts a new one. It gives
        // -1 before any query, 0 right after the purchase, then 1 once the owned purchase has been
        // counted.
        assertEquals(-1, RGAndroidCocosHelper.getOrderListSize());
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        pay(SKU, "ex-8");
        assertEquals(0, RGAndroidCocosHelper.getOrderListSize());
        assertEquals(1, RGAndroidCocosHelper.getOrderListSize());
    }

    @Test
    public void consumedPurchasesAreNoLongerOwned() throws Exception {
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        pay(SKU, "ex-9");
        String first = lastPayResult().getString("channelOrderId");
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        pay("gp.pb.product_6", "ex-10");
        // Consuming by order id with this signature leaves both purchases owned, so the list still
        // has 2 entries. Plain ConsumeOneGoods then removes the first one.
        RGAndroidCocosHelper.ConsumeOneGoodsBySign(first, "sig");
        RGAndroidCocosHelper.CheckLostOrders();
        assertEquals(2, lastResendList().length());

        RGAndroidCocosHelper.ConsumeOneGoods(first);
        RGAndroidCocosHelper.CheckLostOrders();
        assertEquals(1, lastResendList().length());
        assertEquals("gp.pb.product_6", lastResendList().getJSONObject(0).getString("GPSProductId"));

        RGAndroidCocosHelper.ConsumeOneGoodsBySku("gp.pb.product_6");
        // Discarded call that refreshes the count, so the next call reports the state after
        // consumption.
        RGAndroidCocosHelper.getOrderListSize();
        assertEquals(0, RGAndroidCocosHelper.getOrderListSize());

        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        pay(SKU, "ex-11");
        // An empty argument consumes the remaining owned purchase as well, so the refreshed count
        // is 0.
        RGAndroidCocosHelper.ConsumeGoods("");
        RGAndroidCocosHelper.getOrderListSize();
        assertEquals(0, RGAndroidCocosHelper.getOrderListSize());
    }

    @Test
    public void purchaseEventGoesToEachServiceAndOver30Only() {
        // With 29 every service gets the purchase, but the over-30 event is not sent. Passing 30
        // on the second call does send it, so the bound is inclusive.
        RGEventDotHelper.do_ModEvent_Purchase("order-1", "4.99", "USD", 1, "pack", "pack", 29, "uid-1");
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("af_purchase"));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        int purchase = analytics.eventNames.indexOf("purchase");
        Bundle params = analytics.eventParams.get(purchase);
        assertEquals(4.99, params.getDouble("value"), 0.0001);
        assertEquals("USD", params.getString("currency"));
        assertEquals(1, AppEventsLogger.purchases.size());
        assertFalse(analytics.eventNames.contains("rgevent_pay_over30rmb"));
        RGEventDotHelper.do_ModEvent_Purchase("order-2", "6.99", "USD", 1, "pack", "pack", 30, "uid-1");
        assertTrue(analytics.eventNames.contains("rgevent_pay_over30rmb"));
    }
}
