/*
 * Static facade over one IABBillingClient held by a lazily created singleton: the game calls the
 * static methods, which forward to the client only while IAP_Connect_Success is true and otherwise
 * just log. init(context) must run first, because it stores the context and creates the client
 * that the forwarding methods use. onInitialized records the connection state and then requests
 * product details. The prices arrive in returnSkuDetails, which caches them in SkuDetailsStr and
 * SkuDetailObj, and the onPayResult overloads pass purchase outcomes on to AppActivity.
 */
package com.cocos.game.GoogleIAP;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.cocos.game.AppActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IAPWrapper {

    /**
     * Payment outcome codes; only PAYRESULT_SUCCESS leads the six-argument onPayResult to forward
     * anything.
     */
    public static final int PAYRESULT_SUCCESS = 0;
    public static final int PAYRESULT_FAIL = 1;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_RESTORE = 3;
    public static final int PAYRESULT_TIMEOUT = 4;
    public static final int PAYRESULT_NEEDS_VERIFICATION = 5;
    /**
     * Request outcome codes, numbered separately from the PAYRESULT values, so 0 means success in
     * both sets.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAIL = 1;
    public static final int REQUEST_TIMEOUT = 2;
    public static final int NULL_PRODUCT_LIST = 3;
    /**
     * Shared by every caller of executeInBackground; with four threads, further tasks wait in the
     * pool's queue.
     */
    private static ExecutorService _pool = Executors.newFixedThreadPool(4);

    private Context _context = null;
    private IABBillingClient iabBillingClient = null;

    /**
     * Set by setBillingInfo and read by Security.remoteVerify; while it is empty, remote
     * verification does not run.
     */
    protected static String _IAP_Verification_Server_Path = "";
    protected static String _appId = "";

    /**
     * Gates purchase, purchaseByName, requestProducts and getSkuDetailBySku; it stays false until
     * onInitialized(true).
     */
    public static Boolean IAP_Connect_Success = false;

    private static String _cachedAppName = "";
    private static IAPWrapper _iapWrapper = null;
    public static String SkuDetailsStr = "";
    /**
     * Maps each product ID to {"id", "price"}; entries are overwritten per ID but never removed
     * between requests.
     */
    public static JSONObject SkuDetailObj = new JSONObject();
    private IAPWrapper() {
    }

    /**
     * Skips the IAP_Connect_Success check, so it needs init to have created the client, or it
     * throws a NullPointerException.
     */
    public static void enableUserSideVerification(boolean enabled) {
        getInstance().iabBillingClient.enableUserSideVerification(enabled);
    }

    public static void executeInBackground(Runnable r) {
        _pool.execute(r);
    }

    public static String getAppId() {
        return _appId;
    }

    /**
     * The label is looked up once and cached; if the lookup throws, for example because init never
     * set the context, "unknown" is cached and returned from then on.
     */
    public static String getAppName() {
        if (_cachedAppName != null && !_cachedAppName.isEmpty()) {
            return _cachedAppName;
        }

        String ret = "unknown";
        try {
            Context context = getInstance()._context;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            ret = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
        }
        _cachedAppName = ret;
        return ret;
    }

    public static Context getContext() {
        return getInstance()._context;
    }

    public static String getIAPVerificationServerPath() {
        return IAPWrapper._IAP_Verification_Server_Path;
    }

    /**
     * The private constructor leaves the context and the client null until init is called on this
     * instance.
     */
    public static IAPWrapper getInstance() {
        if (_iapWrapper == null) {
            _iapWrapper = new IAPWrapper();
        }
        return _iapWrapper;
    }

    public static JSONObject getSkuDetailBySku(String sku){
        if (IAP_Connect_Success){
            return getInstance().iabBillingClient.getSkuDetailBySku(sku);
        }else{
            Log.e("IAP/Utils","支付服务装载失败！");
            return new JSONObject();
        }
    }

    /**
     * The flag is set first so that requestProducts sees it; when success is false,
     * requestProducts only logs.
     */
    public static void onInitialized(boolean success) {
        IAP_Connect_Success = success;
        requestProducts();
    }

    /**
     * Ignores listener and payState and reports every call as a failure; "" + productID turns a
     * null ID into the text "null".
     */
    public static void onPayResult(final InterfaceIAP listener, final int payState, final String productID) {
        AppActivity.payFail("" + productID);
    }

    public static void onRequestResult(final InterfaceIAP listener, final int payState, final String msg, final String extra) {
    }

    public static void purchase(String itemID, String purchaseOption) {
        if(IAP_Connect_Success){
            getInstance().iabBillingClient.purchase(itemID, purchaseOption);
        } else {
            Log.e("IAP/Utils","支付服务装载失败！");
        }
    }

    public static void purchaseByName(String name){
        if(IAP_Connect_Success){
            getInstance().iabBillingClient.purchaseByName(name);
        } else {
            Log.e("IAP/Utils","支付服务装载失败！");
        }
    }

    public static void requestProducts() {
        if(IAP_Connect_Success){
            getInstance().iabBillingClient.requestProducts();
        } else {
            Log.e("IAP/Utils","支付服务装载失败！");
        }
    }

    public static void onConsumed(final String productId, final String purchaseToken, final String productName, final String price, final String currencyCode) {
    }

    public static void onPurchaseHistory(String history) {

    }

    public static void onRestoreComplete(boolean success, String msg) {
    }

    public static void onPayResult(final InterfaceIAP payUiListener, final int payState, final String message, final String purchaseToken) {
    }

    /**
     * 支付成功时把商品ID和附加信息回传给游戏
     */
    public static void onPayResult(final InterfaceIAP payUiListener, final int payState, final String productID, final String purchaseToken, final String orderId, String extra) {
        // A null extra becomes empty, so the message reads "id," rather than "id,null".
        if (extra == null) {
            extra = "";
        }
        // Only success is forwarded, as "productID,extra", for example "100,abc"; every other
        // state is dropped.
        if (payState == PAYRESULT_SUCCESS) {
            AppActivity.payResult(productID + "," + extra);
        }
    }

    /**
     * Resets SkuDetailsStr on each call but keeps adding to SkuDetailObj; any exception ends the
     * loop and keeps the entries built so far.
     */
    public static void returnSkuDetails(List<ProductDetails> productDetailsList) {
        try {
            SkuDetailsStr = "";
            for (ProductDetails productDetails : productDetailsList) {
                if (productDetails == null) continue;

                String productId = productDetails.getProductId();
                String priceText = "";
                String priceCurrencyCode = "";
                double priceAmount = 0;
                
                // 处理INAPP类型商品
                if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if (offerDetails != null) {
                        priceText = offerDetails.getFormattedPrice();
                        priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                        // Micros to currency units: 990000 becomes 0.99.
                        priceAmount = offerDetails.getPriceAmountMicros()/1000000.0;
                    } else {
                        Log.w("IABBillingClient", "INAPP 商品价格信息为空: " + productId);
                        continue;
                    }
                }
                // 处理SUBS类型商品
                else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers = productDetails.getSubscriptionOfferDetails();
                    if (subscriptionOffers != null && !subscriptionOffers.isEmpty()) {
                        // 通常取第一个订阅优惠
                        ProductDetails.PricingPhase phase = subscriptionOffers.get(0).getPricingPhases().getPricingPhaseList().get(0);
                        priceText = phase.getFormattedPrice();
                        priceCurrencyCode = phase.getPriceCurrencyCode();
                        priceAmount = phase.getPriceAmountMicros()/1000000.0;
                    } else {
                        Log.w("IABBillingClient", "SUBS 商品价格信息为空: " + productId);
                        continue;
                    }
                }

                // A type that is neither INAPP nor SUBS passes both branches and is still stored,
                // with an empty price and amount 0.0.
                JSONObject info = new JSONObject();
                info.put("id",productId);
                info.put("price",priceText);
                SkuDetailObj.put(productId,info);
                // 不论是何种商品类型都生成相同格式的字符串
                SkuDetailsStr += productId + "#" + priceText + "#" + priceCurrencyCode + "#" + priceAmount +";\n";
            }
            Log.d("IABBillingClient","内购价格：\n" + SkuDetailsStr);
        } catch (Exception e) {
            Log.e("IABBillingClient", "returnSkuDetails error: " + e.getMessage());
        }
    }

    /**
     * Security reads both values when it verifies, so this must be called before a purchase is
     * verified remotely.
     */
    public static void setBillingInfo(String appId, String verificationServerPath) {
        IAPWrapper._IAP_Verification_Server_Path = verificationServerPath;
        IAPWrapper._appId = appId;
    }

    /**
     * The context is stored before the client is built, and initIAP runs last on the new client.
     */
    public void init(Context context) {
        _context = context;
        iabBillingClient = new IABBillingClient(context);
        initIAP();
    }

    public void initIAP() {
        iabBillingClient.initIAP();
    }


}
