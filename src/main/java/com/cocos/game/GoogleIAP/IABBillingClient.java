/*
 * Connects the game to the Play Billing Library and reports every outcome through IAPWrapper
 * callbacks. The constructor opens the BillingClient connection, and initIAP loads the product
 * table from IAPConst into mProductMap. requestProducts, purchase, consumeProduct and
 * restorePurchase then send asynchronous billing queries whose listeners pass results back through
 * IAPWrapper. Product detail requests run as a queue with one query per product type, INAPP before
 * SUBS, and the JSON catalog is sent only when that queue is empty. Purchase results pass through
 * handlePurchaseResult, which merges them into mPurchaseList before consuming or acknowledging
 * them and reporting each sku. initIAP must run before the other calls, because every product
 * lookup searches mProductMap.
 */
package com.cocos.game.GoogleIAP;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.analytics.ThinkingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object is its own listener for product details, purchase updates and purchase history, so
 * those callbacks all share the fields below. The lists are plain ArrayLists, and only some paths
 * lock them.
 */
public class IABBillingClient implements InterfaceIAP, ProductDetailsResponseListener, PurchasesUpdatedListener, PurchaseHistoryResponseListener {
    private static final String TAG = "IABBillingClient";

    private Context mContext = null;
    /**
     * Holds the reason the last connection attempt failed. The constructor sets it to empty, and a
     * successful setup leaves it empty.
     */
    private String _initializedErrMsg = "";
    /**
     * When this is true, or IAPConst.apiKey is empty, purchases are reported without a local
     * signature check. When it is false and a key is set, Security.verifyPurchase checks each
     * purchase before it is reported.
     */
    private boolean userSideVerification = true;
    /**
     * Decides whether purchased consumables are consumed at once in purchaseVerifiAndNotify, and
     * whether an ITEM_ALREADY_OWNED response triggers a consume.
     */
    private boolean autoConsume = true;

    private BillingClient billingClient = null;

    // 线程安全
    private ConcurrentHashMap<String, ProductItem> mProductMap = new ConcurrentHashMap<>();

    /**
     * The head is removed by startNextQuery, and onProductDetailsResponse starts the next query,
     * so at most one queued detail query is in flight at a time.
     */
    private List<QueryProductDetailsParams> mSkuDetailQueryList = new ArrayList<>();  // 商品详情查询队列（inapp, subs）
    /**
     * restorePurchase appends INAPP then SUBS and sends the first entry. onPurchaseHistoryResponse
     * takes the next entry each time a query succeeds.
     */
    private List<String> mPurchaseHistoryQueryList = new ArrayList<>(); // 购买历史查询队列（inapp, subs）

    /**
     * Holds the details gathered across queued queries, with one entry per product id. It is not
     * cleared between requests, so products fetched earlier stay until a newer detail replaces
     * them.
     */
    private List<ProductDetails> mSkuDetailList = new ArrayList<>();
    /**
     * Holds known purchases, with one entry per order id, sorted newest first by purchase time.
     */
    private List<Purchase> mPurchaseList = new ArrayList<>();

    /**
     * Buffer for the tokens passed to toConsum.
     */
    private List<String> mConsumeToken = new ArrayList<>();     // 待消耗token列表
    /**
     * Set when consumeAsync is sent and cleared in its response listener.
     */
    private boolean mConsumeing = false;                        // 是否正在执行消耗

    /**
     * Set by purchase to the product id being bought. handlePurchaseResult passes it to
     * consumeProduct when the store answers ITEM_ALREADY_OWNED.
     */
    private String mCurPurchaseItem = "";

    /**
     * Filled by getPurchaseHistory and getPurchaseHistory2, and also used as the lock object in
     * the query callbacks that touch it.
     */
    private List<Purchase> purchaseHistory;
    /**
     * Counts finished history callbacks in getPurchaseHistory. handlePurchaseHistory runs once the
     * count passes 1, which is when both the INAPP and the SUBS history responses have arrived.
     */
    private int purchaseHistoryFlag;

    /**
     * Builds the BillingClient with this object as the purchase listener and starts the
     * connection. The result reaches the game only through IAPWrapper.onInitialized.
     * requestProducts, purchase, consumeProduct and restorePurchase return early while the client
     * is not ready, so callers should wait for that callback.
     */
    public IABBillingClient(Context context) {
        if (mContext != null) {
            Log.d(TAG, "IABBillingClient just need init once");
            return;
        }
        mContext = context;
        _initializedErrMsg = "";

        if (billingClient == null) {
            // 创建新实例
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()  // 启用待处理购买支持
                    .build();
        }

        // The connection is asynchronous. The constructor returns before either listener method
        // runs.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconected");
                    _initializedErrMsg = "onBillingServiceDisconected";
                    IAPWrapper.onInitialized(false);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    Log.d(TAG, "onBillingSetupFinished: responseCode=" + responseCode);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        IAPWrapper.onInitialized(true);
                    } else {
                        // Keeps the numeric code in the message so the game can tell why setup
                        // failed, for example BILLING_UNAVAILABLE versus SERVICE_UNAVAILABLE.
                        _initializedErrMsg = "onBillingSetupFinished: responseCode=" + responseCode;
                        IAPWrapper.onInitialized(false);
                    }

                    // Runs after both success and failure. getPurchaseHistory2 itself returns
                    // early when the client is not ready.
                    getPurchaseHistory2();
                }
            });
        }
    }

    /**
     * Turns a billing response code into the text sent to the game. OK gives an empty string. Any
     * other code is prefixed with its number, so USER_CANCELED becomes its code, a space, then
     * "user canceled". A code not listed keeps the default "error".
     */
    private String getDescriptionOfError(int responseCode) {
        String desc = "error";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                desc = "";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                desc = "billing unavailable";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                desc = "developer error";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                desc = "feature not support";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                desc = "error";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                desc = "item already owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                desc = "item not owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                desc = "item unavailable";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                desc = "service disconnected";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                desc = "service unavailable";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                desc = "user canceled";
                break;
        }
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            desc = responseCode + " " + desc;
        }
        return desc;
    }

    @Override
    public void initIAP() {
        // Clearing first means a repeated call drops ids that are no longer in IAPConst.
        mProductMap.clear();
        for (int i = 0; i < IAPConst.itemIDs.length; i++) {
            ProductItem product = new ProductItem();
            product.name = IAPConst.items[i];
            product.productId = IAPConst.itemIDs[i];
            product.productType = IAPConst.itemTypes[i];
            Log.d(TAG, "initIAP sku: " + product.productId + " name: " + product.name);
            mProductMap.put(product.productId, product);
        }
    }

    /**
     * Queues one detail query for each product type that has configured products, then starts the
     * first. If the client is not ready, it returns without any callback to the game.
     */
    @Override
    public void requestProducts() {
        if (billingClient == null || !billingClient.isReady()) {
            Log.e(TAG, "BillingClient 未就绪或为空");
            return;
        }

        // Clearing drops queries left over from an earlier request, so each type is queued once
        // for this request.
        mSkuDetailQueryList.clear(); // 清空旧列表
        addParamsToQueue(BillingClient.ProductType.INAPP);
        addParamsToQueue(BillingClient.ProductType.SUBS);

        // 开始第一个查询
        startNextQuery();
    }

    /**
     * Adds a query only when the type has at least one configured product. If nothing is
     * configured, the queue stays empty and startNextQuery returns without a catalog callback.
     */
    private void addParamsToQueue(String productType) {
        List<QueryProductDetailsParams.Product> productList = getSkuList(productType);
        if (!productList.isEmpty()) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            mSkuDetailQueryList.add(params);
        }
    }

    /**
     * Removes the head query and sends it with this object as the listener. If the send throws,
     * the exception is only logged, no response arrives to advance the queue, and no catalog is
     * sent.
     */
    private void startNextQuery() {
        if (mSkuDetailQueryList.isEmpty()) {
            Log.i(TAG, "所有商品类型已查询处理完毕");
            return;
        }

        QueryProductDetailsParams nextParams = mSkuDetailQueryList.remove(0);
        try {
            Log.d(TAG, "正在发起异步查询，剩余队列长度: " + mSkuDetailQueryList.size());
            billingClient.queryProductDetailsAsync(nextParams, this);
        } catch (Exception e) {
            Log.e(TAG, "启动查询异常: " + e.getMessage());
        }
    }

    /**
     * Picks the products for one billing type. INAPP takes CONSUMABLE and NON_CONSUMABLE items,
     * SUBS takes SUBSCRIPTION items, and any other type string matches nothing. For example, two
     * consumables and one subscription give two entries for INAPP and one for SUBS. Items with a
     * null id are skipped.
     */
    private List<QueryProductDetailsParams.Product> getSkuList(String type) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (ProductItem item: mProductMap.values()) {
            if ((item == null) || (item.productId == null)) {
                continue;
            }

            boolean match = false;
            if (BillingClient.ProductType.INAPP.equalsIgnoreCase(type)) {
                if (item.productType == IAPConst.CONSUMABLE || item.productType == IAPConst.NON_CONSUMABLE) {
                    match = true;
                }
            } else if (BillingClient.ProductType.SUBS.equalsIgnoreCase(type)) {
                if (item.productType == IAPConst.SUBSCRIPTION) {
                    match = true;
                }
            }

            if (match) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(item.productId)
                        .setProductType(type)
                        .build());
            }
        }

        Log.d(TAG, "过滤完成 [" + type + "] 待查询数量: " + productList.size());
        return productList;
    }

    // --- 核心回调：处理商品详情 ---
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onProductDetailsResponse: " + responseCode);

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK response with an empty list adds nothing, but it still advances the queue
            // below.
            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                Log.i(TAG, "成功获取商品详情，数量: " + productDetailsList.size());
                addSkuDetailList(productDetailsList);
            } else {
                // 响应码OK但列表为空，通常是配置或地区问题
                Log.w(TAG, "查询成功但列表为空（请检查后台配置/地区/账号白名单）");
            }
        } else {
            Log.e(TAG, "查询失败，错误码: " + responseCode + " 信息: " + billingResult.getDebugMessage());
        }

        // 核心逻辑：递归处理。如果队列没空，继续请求下一个 type (SUBS)
        if (!mSkuDetailQueryList.isEmpty()) {
            // Moves on to the next type even after a failed or empty response. A failing INAPP
            // query therefore does not block SUBS, and the catalog is sent with whatever details
            // were collected.
            startNextQuery();
        } else {
            // 队列清空，说明所有类型的商品均已处理完毕
            sendSkuDetailListToNative();
        }
    }

    /*
    * 购买结果回调，非主动调用
    * */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Receives the result of a billing flow launched by purchase, so it handles it outside
        // restore mode.
        handlePurchaseResult(billingResult.getResponseCode(), list, false);
    }

    /**
     * Sends one billing response to the game. OK merges the purchases, then either replays all
     * known purchases as restores or verifies the new ones. ITEM_ALREADY_OWNED optionally consumes
     * and then reports failure. USER_CANCELED reports a cancel, and any other code reports
     * failure. In restore mode every branch ends in onRestoreComplete; otherwise every branch ends
     * in onPayResult.
     */
    private void handlePurchaseResult(int responseCode, List<Purchase> purchases, boolean isRestoreMode) {
        Log.d(TAG, "handlePurchaseResult:" + responseCode);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.d(TAG, "billing response ok");

                addPurchaseList(purchases);
                if (isRestoreMode) {
                    // A restore reports every purchase in mPurchaseList, not only those in this
                    // response. It sends one callback per sku, newest purchase first.
                    for (Purchase purchase : mPurchaseList) {
                        ArrayList<String> skus = purchase.getSkus();
                        for (int index = 0; index < skus.size(); ++index) {
                            String sku = skus.get(index);
                            IAPWrapper.onPayResult(this, IAPWrapper.PAYRESULT_RESTORE, sku,
                                    purchase.getOriginalJson(), purchase.getSignature(),
                                    purchase.getOrderId());
                        }
                    }

                    IAPWrapper.onRestoreComplete(true, "");
                } else {
                    purchaseVerifiAndNotify(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // With auto consume on, this consumes the returned purchases. It then consumes the
                // sku from the last purchase call. That sku is a product id, and consumeProduct
                // accepts it because a string that matches no name is used as the id directly.
                if (isAutoConsume()) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            toConsum(purchase.getPurchaseToken());
                        }
                    }
                    consumeProduct(mCurPurchaseItem);
                }
                if (isRestoreMode) {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfError(responseCode));
                } else {
                    IAPWrapper.onPayResult(this, IAPWrapper.PAYRESULT_FAIL, getDescriptionOfError(responseCode));
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User canceled the purchase");
                if (isRestoreMode) {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfError(responseCode));
                } else {
                    IAPWrapper.onPayResult(this, IAPWrapper.PAYRESULT_CANCEL, getDescriptionOfError(responseCode));
                }
                break;
            default:
                if (isRestoreMode) {
                    IAPWrapper.onRestoreComplete(false, getDescriptionOfError(responseCode));
                }
                else {
                    IAPWrapper.onPayResult(this, IAPWrapper.PAYRESULT_FAIL, getDescriptionOfError(responseCode));
                }
        }
    }

    /**
     * Turns each collected detail into a JSON object with id, title, desc, price, currencyCode and
     * priceValue, then passes both the raw list and the JSON array to IAPWrapper. priceValue
     * divides micros by 1,000,000, so 990000 micros becomes 0.99. A product with no offer data
     * gets no price keys.
     */
    private void sendSkuDetailListToNative() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (ProductDetails productDetails : mSkuDetailList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", productDetails.getProductId());
                jsonObj.put("title", productDetails.getTitle());
                jsonObj.put("desc", productDetails.getDescription());

                // 分别处理 inapp 和 subs 两种类型的价格抓取
                if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if (offerDetails != null) {
                        jsonObj.put("price", offerDetails.getFormattedPrice());
                        jsonObj.put("currencyCode", offerDetails.getPriceCurrencyCode());
                        // priceValue 单位转换：微单位 -> 货币单位
                        jsonObj.put("priceValue", offerDetails.getPriceAmountMicros() / 1000000.0);
                    }
                } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                    if (offers != null && !offers.isEmpty()) {
                        // 取第一个订阅方案的第一个价格阶段作为展示价格
                        ProductDetails.PricingPhase pricingPhase = offers.get(0).getPricingPhases().getPricingPhaseList().get(0);
                        jsonObj.put("price",pricingPhase.getFormattedPrice());
                        jsonObj.put("currencyCode", pricingPhase.getPriceCurrencyCode());
                        jsonObj.put("priceValue", pricingPhase.getPriceAmountMicros() / 1000000.0);
                    }
                }
                jsonArray.put(jsonObj);
            }

            IAPWrapper.returnSkuDetails(mSkuDetailList);
            IAPWrapper.onRequestResult(this, IAPWrapper.REQUEST_SUCCESS, "", jsonArray.toString());
        } catch (JSONException e) {
            Log.e(TAG, "sendSkuDetailListToNative error: " + e.getMessage());
        }
    }

    /**
     * Looks up the id in mProductMap, ignoring case. Unknown ids count as not consumable, so
     * purchaseVerifiAndNotify acknowledges them instead of consuming them.
     */
    private boolean isConsumable(String productId) {
        boolean consumable = false;
        for (ProductItem item : mProductMap.values()) {
            if (item.productId.equalsIgnoreCase(productId)) {
                consumable = (item.productType == IAPConst.CONSUMABLE);
                break;
            }
        }
        return consumable;
    }

    /**
     * Searches mPurchaseList by token, ignoring case. It returns null when the purchase was never
     * merged into the list.
     */
    private Purchase findPurchaseByToken(String token) {
        for (Purchase purchase : mPurchaseList) {
            if (purchase.getPurchaseToken().equalsIgnoreCase(token)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Returns the first purchase in mPurchaseList that contains the sku. Because the list is
     * sorted newest first, this is the most recent purchase of that sku.
     */
    private Purchase findPurchaseBySku(String sku) {
        for (int i = 0; i < mPurchaseList.size(); ++i) {
            Purchase purchase = mPurchaseList.get(i);
            if (purchase == null) {
                continue;
            }

            ArrayList<String> purchaseSkus = purchase.getSkus();
            for (int j = 0; j < purchaseSkus.size(); ++j) {
                if (purchaseSkus.get(j).equalsIgnoreCase(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Handles purchases returned by a billing flow. Pending purchases are skipped with no
     * callback. Each sku of a PURCHASED purchase is consumed or acknowledged, then reported to the
     * game either directly or after a signature check. A null list is reported as a failed
     * purchase.
     */
    private void purchaseVerifiAndNotify(List<Purchase> purchases) {
        if (purchases == null) {
            IAPWrapper.onPayResult(this, IAPWrapper.PAYRESULT_FAIL, "purchase failed");
            return;
        }

        for (final Purchase purchase: purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                Log.d(TAG, "purchase not completed, state:" + purchase.getPurchaseState());
                continue;
            }

            ArrayList<String> purchaseSkus = purchase.getSkus();
            //针对一个支付请求可能购买到多个sku商品
            for (int i = 0; i < purchaseSkus.size(); ++i) {
                final String sku = purchaseSkus.get(i);

                // Only consumables are consumed, and only when auto consume is on. Everything
                // else, including consumables when auto consume is off, is acknowledged. A
                // purchase with several skus sends one consume or acknowledge per sku, all with
                // the same token.
                if (autoConsume && isConsumable(sku)) {
                    toConsum(purchase.getPurchaseToken());
                } else {
                    acknowledgeProductByToken(purchase.getPurchaseToken());
                }

                Log.d(TAG, "user side verification:" + userSideVerification);

                // The game is told about the purchase right after the consume or acknowledge
                // request is sent, without waiting for its response. This path passes the literals
                // 0 and 1 as result codes, while other paths use the IAPWrapper constants.
                if (userSideVerification || TextUtils.isEmpty(IAPConst.apiKey)) {
                    Log.d(TAG, "user side verification enable");

                    IAPWrapper.onPayResult(this, 0, sku,
                            purchase.getOriginalJson(), purchase.getSignature(),
                            purchase.getOrderId());

                } else {
                    Log.d(TAG, "user side verification disable");

                    // The listener carries the purchase, so the callback can report its JSON,
                    // signature and order id. The sku is captured separately for each loop pass.
                    Security.verifyPurchase(IAPConst.apiKey, purchase.getOriginalJson(), purchase.getSignature(),
                            new Security.VerificationListener(purchase) {
                                @Override
                                public void onSignatureVerificationSuccess(Purchase p) {
                                    Log.d(TAG, "verify success " + sku);
                                    IAPWrapper.onPayResult(IABBillingClient.this, 0, sku, p.getOriginalJson(), p.getSignature(), p.getOrderId());
                                }

                                @Override
                                public void onSignatureVerificationFailed(Purchase p, String errorMessage) {
                                    Log.d(TAG, "verify " + sku + " failed:" + errorMessage);
                                    IAPWrapper.onPayResult(IABBillingClient.this, 1, "Signature verification failed for "+ sku + ", error:" + errorMessage);
                                }
                            });
                }
            }
        }
    }

    @Override
    public void purchase(String sku, String eventTargetId) {
        if (billingClient == null || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        String skuType = getSkuType(sku);
        if (skuType.isEmpty()) {
            Log.e(TAG, "can't find product:" + sku + " type");
            return;
        }
        // Stored before the flow starts, so an ITEM_ALREADY_OWNED result can consume this sku.
        mCurPurchaseItem = sku;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(skuType)
                .build());

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryParams, (billingResult, listResult) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && listResult != null && !listResult.isEmpty()) {
                ProductDetails productDetails = listResult.get(0);

                // 构建商品详情参数
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails);

                // ... 订阅商品额外处理 ...
                if (skuType.equals(BillingClient.ProductType.SUBS)) {
                    // Subscriptions need an offer token, and the first offer is used. When there
                    // are no offers, no token is set.
                    List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                    if (offers != null && !offers.isEmpty()) {
                        productDetailsParamsBuilder.setOfferToken(offers.get(0).getOfferToken());
                    }
                }

                // mContext must be an Activity, because launchBillingFlow takes one and the cast
                // below throws otherwise.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()))
                        .build();

                // 拉起支付面板
                BillingResult result = billingClient.launchBillingFlow((Activity) mContext, billingFlowParams);
                Log.d(TAG, "launchBillingFlow responseCode: " + result.getResponseCode());

                // 两个参数：pay_point, eventtargetid
                try {
                    // The analytics event is logged after every launch, whatever its response
                    // code, with the sku and the caller's target id. A failure here is only logged
                    // and does not affect the purchase.
                    JSONObject properties = new JSONObject();
                    properties.put("pay_point", sku);
                    properties.put("eventtargetid", eventTargetId);
                    ThinkingData.instance.logEvent("purchase_open", properties.toString());
                } catch (Exception e) {
                    Log.e(TAG, "logEvent error: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "purchase 查询商品失败: " + billingResult.getResponseCode());
                IAPWrapper.onPayResult(IABBillingClient.this, IAPWrapper.PAYRESULT_FAIL, "query product failed: " + sku);
            }
        });
    }

    /**
     * Acknowledges a purchase that is PURCHASED and not yet acknowledged, and ignores the
     * response. Any other state does nothing.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                }
            });
        }
    };

    /**
     * Sends one consumeAsync for a non-empty token while no consume is outstanding. The listener
     * clears the busy flag and reports every sku of the matching purchase through
     * IAPWrapper.onConsumed. It passes the response description, which is empty on success.
     */
    private synchronized void toConsum(final String purchaseToken) {
        if (purchaseToken == null || purchaseToken.length() == 0)
            return;

        mConsumeToken.add(purchaseToken);
        String token = mConsumeToken.remove(0);

        if (!mConsumeing) {
            mConsumeing = true;
            Log.d(TAG, "to consume product");
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                    mConsumeing = false;
                    Log.d(TAG, "consume product response code:" + billingResult.getResponseCode());
                    // The lookup uses the token given to toConsum, so the purchase must already be
                    // in mPurchaseList. Purchases from a billing flow are merged there before
                    // purchaseVerifiAndNotify calls this.
                    Purchase curPurchase = findPurchaseByToken(purchaseToken);
                    if (curPurchase == null) {
                        Log.e(TAG, "Consume success, but not find purchase");
                        return;
                    }

                    ArrayList<String> purchaseSkus = curPurchase.getSkus();
                    for (int i = 0; i < purchaseSkus.size(); ++i) {
                        String purchaseSku = purchaseSkus.get(i);
                        IAPWrapper.onConsumed(purchaseSku, curPurchase.getOriginalJson(), curPurchase.getSignature(), curPurchase.getOrderId(), getDescriptionOfError(billingResult.getResponseCode()));
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }


    /**
     * Maps a display name from IAPConst.items to its product id, ignoring case. It returns an
     * empty string when no item matches.
     */
    private String getSkuByName(String productName) {
        for (ProductItem item : mProductMap.values()) {
            if (item.name.equalsIgnoreCase(productName)) {
                return item.productId;
            }
        }
        return "";
    }

    /**
     * Appends only entries whose purchase token is not already in placeList, so the first entry
     * for a token is kept.
     */
    private synchronized void purchaseHistoryAddIf(List<Purchase> placeList, List<PurchaseHistoryRecord> pushList) {
        for (Purchase item : (List<Purchase>) (List) pushList) {
            if (!isPurchaseExistInHistory(placeList, item)) {
                placeList.add(item);
            }
        }
    }

    private boolean isPurchaseExistInHistory(List<Purchase> orderList, Purchase item) {
        for (Purchase history : orderList) {
            if (history.getPurchaseToken().equals(item.getPurchaseToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns INAPP for consumable and non-consumable items and SUBS for any other configured
     * type. An unknown id gives an empty string, which makes purchase stop.
     */
    private String getSkuType(String productId) {
        Iterator<ProductItem> iterator = mProductMap.values().iterator();
        while (true) {
            Log.d(TAG, iterator.toString());
            if (!iterator.hasNext()) {
                return "";
            }
            ProductItem item = iterator.next();
            if (item.productId.equalsIgnoreCase(productId)) {
                if (item.productType == IAPConst.CONSUMABLE || item.productType == IAPConst.NON_CONSUMABLE) {
                    return BillingClient.ProductType.INAPP;
                } else {
                    return BillingClient.ProductType.SUBS;
                }
            }
        }
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (mPurchaseHistoryQueryList.size() > 0) {
                final String skuType = mPurchaseHistoryQueryList.get(0);
                mPurchaseHistoryQueryList.remove(0);

                billingClient.queryPurchaseHistoryAsync(skuType, this);
            } else {
                QueryPurchasesParams getInappParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(getInappParams, (Result, purchases) -> {
                    synchronized (purchaseHistory) {
                        addPurchaseList(purchases);
                    }
                });

                // query subscribe
                QueryPurchasesParams getSubParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                billingClient.queryPurchasesAsync(getSubParams, (Result, purchases) -> {
                    handlePurchaseResult(Result.getResponseCode(), purchases, true);
                });
            }
        } else {
            mPurchaseHistoryQueryList.clear();
            handlePurchaseResult(responseCode, null, true);
        }
    }

    /**
     * Gathers owned in-app and subscription purchases, plus in-app and subscription history, into
     * purchaseHistory, then sends them as JSON. Four queries run in parallel. The list is sent
     * only after both history callbacks have raised the counter to 2.
     */
    public void getPurchaseHistory() {
        try {
            if (billingClient == null || !billingClient.isReady()) {
                Log.w(TAG, "billingClient is null or not ready");
                return;
            }

            if (purchaseHistory == null) {
                purchaseHistory = new ArrayList<>();
            }
            // Each call starts from an empty list and a zero counter.
            purchaseHistory.clear();
            purchaseHistoryFlag = 0;

            // query inapp
            QueryPurchasesParams getInappParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            billingClient.queryPurchasesAsync(getInappParams, (Result, purchases) -> {
                synchronized (purchaseHistory) {
                    if (purchases.size() > 0)
                        purchaseHistory.addAll(purchases);
                }
            });

            // query subscribe
            QueryPurchasesParams getSubParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
            billingClient.queryPurchasesAsync(getSubParams, (Result, purchases) -> {
                synchronized (purchaseHistory) {
                    if (purchases.size() > 0)
                        purchaseHistory.addAll(purchases);
                }
            });

            // query order history inapp
            QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, (result, purchaseHistoryRecordList) -> {
                synchronized (purchaseHistory) {
                    purchaseHistoryAddIf(purchaseHistory, purchaseHistoryRecordList);
                    purchaseHistoryFlag++;
                    if (purchaseHistoryFlag > 1) {
                        handlePurchaseHistory(purchaseHistory);
                    }
                }
            });

            // query order history subs
            QueryPurchaseHistoryParams queryPurchasecHistoryParamsSubs = QueryPurchaseHistoryParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            billingClient.queryPurchaseHistoryAsync(queryPurchasecHistoryParamsSubs, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                    synchronized (purchaseHistory) {
                        purchaseHistoryAddIf(purchaseHistory, list);
                        purchaseHistoryFlag++;
                        if (purchaseHistoryFlag > 1) {
                            handlePurchaseHistory(purchaseHistory);
                        }
                    }
                }
            });

        }
        catch (Exception e){
            Log.e(TAG, "getPurchaseHistory ERROR");
        }
    }

    /**
     * Reduced version run after setup. It refills purchaseHistory with owned in-app purchases only
     * and sends nothing to the game.
     */
    public void getPurchaseHistory2() {
        try {
            if (billingClient == null || !billingClient.isReady()) {
                Log.w(TAG, "billingClient is null or not ready");
                return;
            }

            if (purchaseHistory == null) {
                purchaseHistory = new ArrayList<>();
            }
            purchaseHistory.clear();
            purchaseHistoryFlag = 0;

            // query inapp
            QueryPurchasesParams getInappParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            billingClient.queryPurchasesAsync(getInappParams, (Result, purchases) -> {
                synchronized (purchaseHistory) {
                    if (purchases.size() > 0)
                        purchaseHistory.addAll(purchases);
                }
            });

            // query subscribe：订阅购买不加入 purchaseHistory
            QueryPurchasesParams getSubParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
            billingClient.queryPurchasesAsync(getSubParams, (Result, purchases) -> {
                synchronized (purchaseHistory) {
                    purchases.size();
                }
            });
        }
        catch (Exception e){
            Log.e(TAG, "getPurchaseHistory2 ERROR");
        }
    }


    /**
     * Wraps the original JSON of each purchase into an object under the key purchaseHistory. An
     * entry whose JSON fails to parse is skipped with a warning, so the array can be shorter than
     * the list.
     */
    private synchronized void handlePurchaseHistory(List<Purchase> orderList) {
        JSONObject purchaseHistoryJson = new JSONObject();

        JSONArray purchaseArray = new JSONArray();
        for (Purchase item : orderList) {
            try {
                purchaseArray.put(new JSONObject(item.getOriginalJson()));
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        try {
            purchaseHistoryJson.put("purchaseHistory", purchaseArray);
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        }

        IAPWrapper.onPurchaseHistory(purchaseHistoryJson.toString());
    }

    /**
     * Applies to purchases handled after the call. Verification is still skipped when
     * IAPConst.apiKey is empty.
     */
    public void enableUserSideVerification(boolean enable) {
        userSideVerification = enable;
    }

    /**
     * Empty unless the setup or disconnect callback has recorded a failure.
     */
    public String getInitializedErrMsg() {
        return _initializedErrMsg;
    }

    /**
     * Removes any earlier detail with the same product id before appending. Repeated requests
     * therefore keep one entry per product, and a refreshed product moves to the end.
     */
    private void addSkuDetailList(final List<ProductDetails> mDetailList) {
        if (mDetailList != null) {
            for (ProductDetails detailItem : mDetailList)
            {
                for (int i = mSkuDetailList.size() - 1; i >= 0; i--) {
                    //避免重复添加
                    if (mSkuDetailList.get(i).getProductId().equals(detailItem.getProductId())) {
                        mSkuDetailList.remove(i);
                    }
                }
                mSkuDetailList.add(detailItem);
            }
        }
    }

    /**
     * Uses the same replace-then-append merge, keyed by order id, then re-sorts the whole list. A
     * null list changes nothing and skips the sort.
     */
    private void addPurchaseList(final List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchaseItem : purchases) {
                for (int i = mPurchaseList.size() - 1; i >= 0; i--) {
                    //避免重复添加，或者旧的购买信息
                    if (mPurchaseList.get(i).getOrderId().equals(purchaseItem.getOrderId())) {
                        mPurchaseList.remove(i);
                    }
                }
                mPurchaseList.add(purchaseItem);
            }

            sortPurchaseList();
        }
    }

    /**
     * Sorts by purchase time, newest first. For times 100 and 200 the difference is -100, which
     * returns 1, so the later purchase comes first. Equal times keep their order because
     * Collections.sort is stable.
     */
    private void sortPurchaseList() {
        Collections.sort(mPurchaseList, new Comparator<Purchase>() {
            @Override
            public int compare(Purchase p1, Purchase p2) {
                long lresult = p1.getPurchaseTime() - p2.getPurchaseTime();
                int result = 0;
                if (lresult < 0) {
                    result = 1;
                }
                else if (lresult > 0) {
                    result = -1;
                }
                return result;
            }
        });
    }

    /**
     * An unknown name gives an empty sku, which purchase rejects through getSkuType without any
     * callback.
     */
    public void purchaseByName(String name) {
        String sku = getSkuByName(name);
        purchase(sku, "");
    }

    /**
     * Accepts a display name or a product id. A name matching an IAPConst item is turned into its
     * id; otherwise the string is used as the sku. It consumes the newest known purchase of that
     * sku, but only if the product is consumable.
     */
    public void consumeProduct(String name) {
        try {
            if (billingClient == null || !billingClient.isReady()) {
                Log.w(TAG, "billingClient is null or not ready");
                return;
            }

            if (name == null || name.length() == 0)
                return;

            String inappStr = BillingClient.ProductType.INAPP;
            QueryPurchasesParams getInappParams = QueryPurchasesParams.newBuilder().setProductType(inappStr).build();
            // The refresh is asynchronous. The lookup below uses mPurchaseList as it is when this
            // method runs, and the refreshed purchases are only there for later calls.
            billingClient.queryPurchasesAsync(getInappParams, (Result, purchases) -> {
                synchronized (mPurchaseList) {
                    addPurchaseList(purchases);
                }
            });

            String sku = getSkuByName(name);
            if (sku.length() != 0)
                name = sku;

            Purchase curPurchase = findPurchaseBySku(name);
            if (null == curPurchase) {
                Log.d(TAG, "can't find purchase");
                return;
            }

            if (isConsumable(name)) {
                // to consume
                toConsum(curPurchase.getPurchaseToken());
            } else {
                Log.d(TAG, name + " is not consumeable");
            }
        }
        catch (Exception e){
            Log.e(TAG, "consumeProduct ERROR");
        }
    }

    @Override
    public void restorePurchase() {
            if (billingClient == null || !billingClient.isReady()) {
                Log.w(TAG, "billingClient is null or not ready");
                return;
            }

            mPurchaseHistoryQueryList.add(BillingClient.ProductType.INAPP);
            mPurchaseHistoryQueryList.add(BillingClient.ProductType.SUBS);
            if (mPurchaseHistoryQueryList.size() > 0) {
                final String skuType = mPurchaseHistoryQueryList.get(0);
                mPurchaseHistoryQueryList.remove(0);
                billingClient.queryPurchaseHistoryAsync(skuType, this);
            }
    }

    /**
     * Read both in purchaseVerifiAndNotify and through isAutoConsume in handlePurchaseResult, so a
     * change affects the next result handled.
     */
    public void setAutoConsume(boolean enable) {
        autoConsume = enable;
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    /**
     * Sends an acknowledgement for a non-empty token and only logs the response code. No game
     * callback follows.
     */
    private synchronized void acknowledgeProductByToken(final String purchaseToken) {
        if (purchaseToken == null || purchaseToken.length() == 0)
            return;

        AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken);
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("SDKBoxIABBillingClient", "Acknowledga product response code:" + billingResult.getResponseCode());
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), acknowledgePurchaseResponseListener);

    }

    @Override
    public String getVersion() {
        return "0.0.1";
    }
    /**
     * Builds the same fields as sendSkuDetailListToNative for one product id, matched exactly. It
     * returns an empty object if that id has not been fetched yet or if a JSON error occurs.
     */
    public JSONObject getSkuDetailBySku(String productId) {
        JSONObject skuDetail = new JSONObject();
        try {
            for (ProductDetails productDetails : mSkuDetailList) {
                if (!productDetails.getProductId().equals(productId)) {
                    continue;
                }

                skuDetail.put("id", productDetails.getProductId());
                skuDetail.put("title", productDetails.getTitle());
                skuDetail.put("desc", productDetails.getDescription());

                // 统一处理价格逻辑
                if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
                    if (offer != null) {
                        skuDetail.put("price", offer.getFormattedPrice());
                        skuDetail.put("currencyCode", offer.getPriceCurrencyCode());
                        skuDetail.put("priceValue", offer.getPriceAmountMicros() / 1000000.0);
                    }
                } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                    // 增加判空，防止僵尸商品或未配置价格导致的 Index 0 崩溃
                    if (offers != null && !offers.isEmpty()) {
                        ProductDetails.PricingPhase pricingPhase = offers.get(0).getPricingPhases().getPricingPhaseList().get(0);
                        skuDetail.put("price", pricingPhase.getFormattedPrice());
                        skuDetail.put("currencyCode", pricingPhase.getPriceCurrencyCode());
                        skuDetail.put("priceValue", pricingPhase.getPriceAmountMicros() / 1000000.0);
                    }
                }

                // 找到目标跳出循环
                break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getSkuDetailBySku error: " + e.getMessage());
        }

        return skuDetail;
    }

    /**
     * One configured product from IAPConst: its display name, store product id and IAPConst
     * product type constant.
     */
    private class ProductItem {
        public String name;
        public String productId;
        public int productType;
    }
}
