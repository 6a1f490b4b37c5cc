/*
 * Drives IAPWrapper through Play Billing flows under Robolectric. Before each test the
 * BillingClient catalogue holds one product, 100, and AppActivity is built so that billing
 * connects and products load. The tests then buy or verify, and read the outcome from what reached
 * the script and the ThinkingData and Adjust logs. Server checks run against a local HttpServer,
 * and local checks use a fresh RSA key.
 */
package com.cocos.game.GoogleIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cocos.game.AppActivity;
import com.cocos.game.TestLogs;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IAPWrapperTest {
    private HttpServer server;
    /**
     * Collects every request body the local server receives, in arrival order.
     */
    private final StringBuilder received = new StringBuilder();

    @Before
    public void startApp() {
        // These BillingClient fields are static, so each test clears them; owned purchases and a
        // paid signature can't carry over from another test.
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.paidSignature = null;
        // Price in micros: 990000 / 1,000,000 = 0.99, which is the priceValue the tests expect.
        BillingClient.catalogue.put("100", new ProductDetails("100", BillingClient.ProductType.INAPP,
                "Stack of Cash", "A stack", "$0.99", "USD", 990000));
        // onCreate starts IAPWrapper; idling the main looper lets the connection and the product
        // query finish before the test body runs.
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void productListFillsSkuDetails() throws Exception {
        // Each product adds id#price#currencyCode#priceValue followed by a semicolon and a
        // newline.
        assertEquals("100#$0.99#USD#0.99;\n", IAPWrapper.SkuDetailsStr);
        assertEquals("$0.99", IAPWrapper.SkuDetailObj.getJSONObject("100").getString("price"));
        JSONObject detail = IAPWrapper.getSkuDetailBySku("100");
        assertEquals("Stack of Cash", detail.getString("title"));
        assertEquals("A stack", detail.getString("desc"));
        assertEquals("USD", detail.getString("currencyCode"));
        assertEquals(0.99, detail.getDouble("priceValue"), 1e-9);

        // With the connection flag cleared, the lookup returns an empty JSONObject.
        IAPWrapper.IAP_Connect_Success = false;
        assertEquals(0, IAPWrapper.getSkuDetailBySku("100").length());
    }

    @Test
    public void unpaidPurchaseReachesScriptAsPayFail() {
        IAPWrapper.purchase("100", "shop");
        shadowOf(Looper.getMainLooper()).idle();

        // Billing code 1 is USER_CANCELED, and the key joins the code with its text. pay_point and
        // eventtargetid are the two arguments of purchase.
        assertTrue(TestLogs.text("CocosJavascriptJavaBridge").contains("{type:'payFail', key:'1 user canceled'}"));
        assertTrue(TestLogs.text("TDAnalytics").contains("track purchase_open {\"pay_point\":\"100\",\"eventtargetid\":\"shop\"}"));
    }

    @Test
    public void purchaseOfUnknownProductFails() {
        IAPWrapper.purchase("101", "shop");
        shadowOf(Looper.getMainLooper()).idle();

        // 101 isn't in the catalogue, so the product lookup fails and its id appears in the key.
        assertTrue(TestLogs.text("CocosJavascriptJavaBridge").contains("{type:'payFail', key:'query product failed: 101'}"));
    }

    @Test
    public void paidPurchaseByNameIsConsumedAndReachesScript() {
        // With a signature set, the purchase comes back paid and goes on to payResult.
        BillingClient.paidSignature = "signature";
        // The product is found by its title, Stack of Cash, which belongs to id 100.
        IAPWrapper.purchaseByName("Stack of Cash");
        shadowOf(Looper.getMainLooper()).idle();

        // (?s) lets .* run across the log's lines; the key is productId,orderId.
        assertTrue(TestLogs.text("CocosJavascriptJavaBridge").matches("(?s).*\\{type:'payResult', key:'100,GPA\\.[-0-9a-f]+'}.*"));
        assertTrue(BillingClient.owned.isEmpty());
        assertTrue(TestLogs.text("Adjust").contains("token=YOUR_ADJUST_IAP_SUCCESS_TOKEN"));
    }

    @Test
    public void alreadyOwnedProductFailsAndIsConsumedForTheNextTry() throws Exception {
        // Code 7 is ITEM_ALREADY_OWNED. After that failure and one more try of the same product,
        // owned is empty, so the old purchase no longer blocks a sale.
        BillingClient.owned.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"100\",\"purchaseToken\":\"t-1\"}", "s"));
        IAPWrapper.purchase("100", "shop");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestLogs.text("CocosJavascriptJavaBridge").contains("{type:'payFail', key:'7 item already owned'}"));

        IAPWrapper.purchase("100", "shop");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void serverAcceptedVerificationReachesScript() throws Exception {
        serve("{\"status\":0}");
        // Passed false here; the test expects the purchase to reach the server set up in serve, as
        // the asserts on received show.
        IAPWrapper.enableUserSideVerification(false);
        BillingClient.paidSignature = "signature";
        IAPWrapper.purchase("100", "shop");
        shadowOf(Looper.getMainLooper()).idle();

        // The reply arrives off the main looper, so idle() alone doesn't wait for it; the log is
        // polled every 20 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!TestLogs.text("CocosJavascriptJavaBridge").contains("payResult") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(TestLogs.text("CocosJavascriptJavaBridge").contains("{type:'payResult', key:'100,GPA."));
        // The body is form-encoded in the order appid, receipt, signature. appid is app-1 from
        // setBillingInfo, and the receipt is the purchase JSON passed through URLEncoder.
        assertTrue(received.toString(), received.toString().startsWith("appid=app-1&receipt=%7B%22orderId"));
        assertTrue(received.toString().endsWith("&signature=signature"));
    }

    @Test
    public void rejectedOrUnreachableServerFallsBackToLocalCheck() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // SHA1withRSA over the bytes of receipt gives the good signature; the public key is passed
        // as Base64 of its X.509 encoding.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("receipt".getBytes());
        String good = java.util.Base64.getEncoder().encodeToString(signer.sign());

        // With the server rejecting, the outcome comes from the local signature check: the signed
        // data passes and any other data fails.
        serve("{\"status\":1,\"error\":\"bad receipt\"}");
        assertEquals("ok", verify(publicKey, "receipt", good));
        assertEquals("Local Signature verification failed.", verify(publicKey, "other receipt", good));

        // An unreachable server also falls back to the local check.
        server.stop(0);
        assertEquals("ok", verify(publicKey, "receipt", good));
        // An empty signature is reported as missing data.
        assertEquals("Purchase verification failed: missing data.", verify(publicKey, "receipt", ""));
    }

    @Test
    public void appNameIsTheAppsLabel() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Sets the label the package manager reports for this app, which getAppName returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = "Cocos Game";
        assertEquals("Cocos Game", IAPWrapper.getAppName());
    }

    private void serve(String reply) throws Exception {
        // Port 0 asks for any free port, and only the loopback address is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                received.append(body);
                // reply.length() serves as the byte count because the replies are plain ASCII.
                exchange.sendResponseHeaders(200, reply.length());
                out.write(reply.getBytes());
            }
        });
        server.start();
        // Points IAPWrapper at this server with app id app-1, which comes back as appid in the
        // body.
        IAPWrapper.setBillingInfo("app-1", "http://127.0.0.1:" + server.getAddress().getPort() + "/verify");
    }

    private static String verify(String publicKey, String data, String signature) throws Exception {
        CompletableFuture<String> outcome = new CompletableFuture<>();
        // The listener carries no purchase; each callback completes the future with ok or with the
        // failure message.
        Security.verifyPurchase(publicKey, data, signature, new Security.VerificationListener((Purchase) null) {
            @Override
            public void onSignatureVerificationSuccess(Purchase purchase) {
                outcome.complete("ok");
            }

            @Override
            public void onSignatureVerificationFailed(Purchase purchase, String msg) {
                outcome.complete(msg);
            }
        });
        // Throws TimeoutException if neither callback runs within 10 s.
        return outcome.get(10, TimeUnit.SECONDS);
    }
}
