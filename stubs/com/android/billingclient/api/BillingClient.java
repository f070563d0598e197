// Stand-in for Google Play Billing and the store behind it. The catalogue is empty until a test or run adds
// products; a purchase answers unpaid (USER_CANCELED) unless a test's own call set the state of the next one;
// paid purchases are owned until consumed; queries answer from that state.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    /** The store: its catalogue, the purchases it holds, whether it answers, and the state of the next purchase. */
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    public static boolean serviceAvailable = true;
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    public static void addProduct(String productId, double price, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, Math.round(price * 1000000), currencyCode));
    }

    /** Only a test calls this: the next purchase ends PURCHASED or PENDING instead of unpaid. */
    public static void setNextPurchaseState(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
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
         * No listener or pending-purchase check here; Play Billing's build throws without them.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = serviceAvailable;
        // The answer comes synchronously on the caller's thread, while Play Billing calls back
        // asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(
                ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers whether or not the client is ready; Play Billing reports SERVICE_DISCONNECTED before
     * a connection. The same goes for the methods below.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (String productId : params.productIds) {
            if (catalogue.containsKey(productId)) {
                found.add(catalogue.get(productId));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /**
     * The listener is called before this returns, while Play Billing shows its purchase screen and
     * reports later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetails.getProductId();
        Log.d("BillingClient", "launchBillingFlow " + productId);
        int state = nextPurchaseState;
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        for (Purchase owned : purchases) {
            if (owned.getProducts().contains(productId) && owned.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.OK);
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + Math.abs(UUID.randomUUID().getLeastSignificantBits()))
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("acknowledged", false);
            Purchase purchase = signed(json);
            purchases.add(purchase);
            List<Purchase> updated = new ArrayList<>();
            updated.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), updated);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int index = indexOf(params.purchaseToken);
        if (index >= 0) {
            try {
                purchases.set(index, signed(new JSONObject(purchases.get(index).getOriginalJson()).put("acknowledged", true)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(
                index >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int index = indexOf(params.purchaseToken);
        if (index >= 0) {
            purchases.remove(index);
        }
        responseListener.onConsumeResponse(new BillingResult(
                index >= 0 ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    /**
     * The params are ignored: every held purchase is returned, of any product type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    private static int indexOf(String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    /** The store signs the purchase data; here the signature is a digest of it. */
    private static Purchase signed(JSONObject json) {
        try {
            String data = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return new Purchase(data, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
