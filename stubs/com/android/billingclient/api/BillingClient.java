/*
 * The store catalogue, owned purchases and paidSignature are static, so every client and every
 * test shares them until test code resets them. Each listener callback is posted to the main
 * looper rather than called inline.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's client; the billing service is not rebuilt. The store's
 * catalogue and the account's owned purchases are kept in memory, and every answer arrives later,
 * on the main looper. The catalogue is empty unless test code puts products in, and a billing flow
 * ends unpaid (USER_CANCELED) unless test code sets paidSignature, or as ITEM_ALREADY_OWNED for a
 * product that is owned and not consumed.
 */
public class BillingClient {

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * The store's products by id. Only test code puts products in.
     */
    public static final Map<String, ProductDetails> catalogue = new HashMap<>();

    /**
     * The purchases that the account owns and has not consumed.
     */
    public static final List<Purchase> owned = new ArrayList<>();

    /**
     * Only test code sets this: a billing flow then pays, with a purchase that carries this
     * signature.
     */
    public static String paidSignature = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build checks nothing either. Play Billing's build throws when no
         * listener is set or pending purchases are not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds and never calls onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final String signature = paidSignature;
        mainHandler.post(() -> {
            int code = isOwned(productId) ? BillingResponseCode.ITEM_ALREADY_OWNED
                    : signature == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK;
            if (code != BillingResponseCode.OK) {
                listener.onPurchasesUpdated(result(code), null);
                return;
            }
            Purchase purchase = newPurchase(productId, signature);
            owned.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = ownedOfType(params.productType);
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        queryPurchaseHistoryAsync(params.productType, responseListener);
    }

    /**
     * Gives one empty record per purchase still owned, so consumed purchases are not counted. Play
     * Billing's history also lists consumed ones.
     */
    public void queryPurchaseHistoryAsync(String productType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (int i = ownedOfType(productType).size(); i > 0; i--) {
            records.add(new PurchaseHistoryRecord());
        }
        mainHandler.post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        mainHandler.post(() -> {
            Purchase purchase = findOwned(params.purchaseToken);
            owned.remove(purchase);
            int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            responseListener.onConsumeResponse(result(code), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(() -> {
            Purchase purchase = findOwned(params.purchaseToken);
            if (purchase != null) {
                // Sets the flag on the shared Purchase object itself, so purchases already handed
                // out now read as acknowledged. Play Billing's Purchase objects do not change.
                purchase.acknowledged = true;
            }
            responseListener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    private Purchase newPurchase(String productId, String signature) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            return new Purchase(json.toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Purchase> ownedOfType(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails details = catalogue.get(purchase.getSkus().get(0));
            if (details != null && details.getProductType().equals(productType)) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    private static boolean isOwned(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
