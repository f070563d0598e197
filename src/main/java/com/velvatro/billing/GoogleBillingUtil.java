/*
 * getInstance hands out one shared object. build connects its billing client and, on success,
 * fills a cache of product details keyed by sku; the price and currency getters read that cache,
 * which stays empty until the query answers. purchaseInApp refreshes the sku's details, then
 * launches the purchase screen. The result arrives in onPurchasesUpdated, which tells the purchase
 * listener and, unless auto-consume is off, consumes each purchase. The consume helpers query
 * owned purchases first and consume those a predicate picks. Listeners are read only when results
 * arrive, so set them before build or purchaseInApp.
 */
package com.velvatro.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Wraps the Play Billing client: connects, reads the details of the in-app skus, and buys, acknowledges,
 * queries and consumes in-app purchases.
 */
public class GoogleBillingUtil implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingUtil";
    /**
     * Empty until setSkus, so setSkus should run before build for its details to load.
     */
    private static String[] inAppSkus = new String[0];
    private static GoogleBillingUtil _instance = null;

    private BillingClient billingClient = null;
    private OnPurchaseFinishedListener onPurchaseFinishedListener = null;
    private OnStartSetupFinishedListener onStartSetupFinishedListener = null;
    /**
     * When true, onPurchasesUpdated consumes each successful purchase right after reporting it, so
     * the item can be bought again.
     */
    private boolean isAutoConsumeAsync = true;
    /**
     * Filled by queryProductDetails callbacks; entries are added or replaced, never removed.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);
        void onPurchaseFail(int responseCode);
        void onPurchaseError();
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();
        void onSetupFail(int responseCode);
        void onSetupError();
    }

    /** Gets the in-app purchases, or null when the query failed. */
    public interface OnQueryPurchasesListener {
        void onQueryPurchases(List<Purchase> purchases);
    }

    /**
     * A null array keeps the previous list, and the clone keeps later changes to the caller's
     * array out.
     */
    public static void setSkus(String[] inAppSkuArray, String[] subsSkuArray) {
        if (inAppSkuArray != null) {
            inAppSkus = inAppSkuArray.clone();
        }
    }

    public static GoogleBillingUtil getInstance() {
        if (_instance == null) {
            _instance = new GoogleBillingUtil();
        }
        return _instance;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public void setIsAutoConsumeAsync(boolean autoConsume) {
        isAutoConsumeAsync = autoConsume;
    }

    /** Connects a new client unless one is ready, then loads the sku details. */
    public GoogleBillingUtil build(Context context) {
        // A ready client is reused. Otherwise a fresh client replaces any old one, so calling
        // build again after a disconnect reconnects.
        if (billingClient != null && billingClient.isReady()) {
            return this;
        }
        try {
            // This object is the listener, so purchase results arrive in onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (onStartSetupFinishedListener != null) {
                            onStartSetupFinishedListener.onSetupSuccess();
                        }
                        // Details load only after a successful connection. A failed setup leaves
                        // the cache empty, so the price getters return "" or 0.
                        queryInAppProductDetails();
                    } else if (onStartSetupFinishedListener != null) {
                        onStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logged: the client stays not ready until build is called again.
                    Log.d(TAG, "billing service disconnected");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "billing setup failed", e);
            if (onStartSetupFinishedListener != null) {
                onStartSetupFinishedListener.onSetupError();
            }
        }
        return this;
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    private void queryInAppProductDetails() {
        List<String> skus = new ArrayList<>();
        Collections.addAll(skus, inAppSkus);
        queryProductDetails(skus, null);
    }

    /**
     * Queries the skus as in-app products and caches what comes back. then runs after the answer
     * whatever its outcome, so the caller must check the cache itself.
     */
    private void queryProductDetails(List<String> skus, final Runnable then) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                        for (ProductDetails details : productDetailsList) {
                            productDetailsMap.put(details.getProductId(), details);
                        }
                    }
                    if (then != null) {
                        then.run();
                    }
                });
    }

    private ProductDetails.OneTimePurchaseOfferDetails offer(String sku) {
        // A null sku, or one not yet cached, gives null, which each getter turns into its empty
        // value.
        ProductDetails details = sku == null ? null : productDetailsMap.get(sku);
        return details == null ? null : details.getOneTimePurchaseOfferDetails();
    }

    /** The store's price text of the sku, "" while it is unknown. */
    public String getSkuPriceById(String sku) {
        ProductDetails.OneTimePurchaseOfferDetails offer = offer(sku);
        return offer == null ? "" : offer.getFormattedPrice();
    }

    /** The price of the sku in its currency, 0 while it is unknown. */
    public float getPriceVal(String sku) {
        ProductDetails.OneTimePurchaseOfferDetails offer = offer(sku);
        // Prices come in micros: 1990000 micros is 1.99.
        return offer == null ? 0 : offer.getPriceAmountMicros() / 1000000.0f;
    }

    public float getSkuOriginPriceById(String sku) {
        return getPriceVal(sku);
    }

    public String getCurrencyBySku(String sku) {
        ProductDetails.OneTimePurchaseOfferDetails offer = offer(sku);
        return offer == null ? "" : offer.getPriceCurrencyCode();
    }

    /** The currency the store prices its products in. */
    public String getCurrencyCode() {
        // The currency of the first sku, in setSkus order, that has cached details; "" while none
        // has.
        for (String sku : inAppSkus) {
            if (offer(sku) != null) {
                return offer(sku).getPriceCurrencyCode();
            }
        }
        return "";
    }

    /** Buys the sku; the game's order id and server id travel with the purchase. */
    public void purchaseInApp(final Activity activity, final String sku, final String orderId, final String serverId) {
        // Without a ready client, the purchase listener gets onPurchaseError and nothing is
        // launched.
        if (!isReady()) {
            if (onPurchaseFinishedListener != null) {
                onPurchaseFinishedListener.onPurchaseError();
            }
            return;
        }
        // The details are queried afresh, so the purchase works even if build's query has not
        // answered. The rest runs in the query's callback.
        queryProductDetails(Collections.singletonList(sku), () -> {
            ProductDetails details = productDetailsMap.get(sku);
            // A sku the store does not return is reported as ITEM_UNAVAILABLE instead of launching
            // the flow.
            if (details == null) {
                if (onPurchaseFinishedListener != null) {
                    onPurchaseFinishedListener.onPurchaseFail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                }
                return;
            }
            List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
            params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
            // The server id goes into the account id field and the order id into the profile id
            // field; anything reading them back must use the same mapping.
            BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(params)
                    .setObfuscatedAccountId(serverId)
                    .setObfuscatedProfileId(orderId)
                    .build());
            // Only a failed launch is reported here; the purchase's own outcome arrives in
            // onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && onPurchaseFinishedListener != null) {
                onPurchaseFinishedListener.onPurchaseFail(result.getResponseCode());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // With no listener the update is dropped, and no auto-consume happens either.
        if (onPurchaseFinishedListener == null) {
            return;
        }
        // An OK code with a null or empty list is reported as a failure with code OK; cancels and
        // errors also land in the else branch with their code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty()) {
            onPurchaseFinishedListener.onPurchaseSuccess(purchases);
            // Consuming starts only after the listener has been told, one call per purchase.
            if (isAutoConsumeAsync) {
                for (Purchase purchase : purchases) {
                    consume(purchase);
                }
            }
        } else {
            onPurchaseFinishedListener.onPurchaseFail(billingResult.getResponseCode());
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Does nothing while the client is not ready; the result is only logged.
        if (!isReady()) {
            return;
        }
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                billingResult -> Log.d(TAG, "acknowledge " + purchase.getOrderId() + ": " + billingResult.getResponseCode()));
    }

    public void queryPurchasesInApp(final OnQueryPurchasesListener listener) {
        if (!isReady()) {
            // The listener also gets null at once when the client is not ready; it must not be
            // null itself.
            listener.onQueryPurchases(null);
            return;
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> listener.onQueryPurchases(
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? purchases : null));
    }

    private void consume(Purchase purchase) {
        // The result is only logged, so a failed consume leaves the item owned and no caller is
        // told.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> Log.d(TAG, "consume " + purchase.getOrderId() + ": " + billingResult.getResponseCode()));
    }

    /** Consumes every owned purchase. */
    public void doConsumesPurchases() {
        consumeWhere(purchase -> purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
    }

    /** Consumes the owned purchase with this order id. */
    public void doConsumeSinglePurchase(final String orderId) {
        consumeWhere(purchase -> purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getOrderId().equals(orderId));
    }

    /** Consumes the owned purchases of this sku. */
    public void consumePurchaseBySku(final String sku) {
        // getProducts holds every sku of the purchase, so a purchase of several products matches
        // any one of them.
        consumeWhere(purchase -> purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getProducts().contains(sku));
    }

    /**
     * Works on a fresh query of owned purchases rather than on those in onPurchasesUpdated, so it
     * also reaches purchases made earlier. A failed query consumes nothing.
     */
    private void consumeWhere(final Predicate<Purchase> which) {
        queryPurchasesInApp(purchases -> {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (which.test(purchase)) {
                        consume(purchase);
                    }
                }
            }
        });
    }
}
