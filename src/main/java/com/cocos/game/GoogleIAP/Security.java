/*
 * Checks purchase signatures and reports the result to a VerificationListener. verifyPurchase
 * rejects missing data and then hands off to remoteVerify, which posts the receipt and signature
 * to the server path set in IAPWrapper. A server error, a timeout or a reply that is not accepted
 * falls back to localVerify, which checks an RSA signature against the given Base64 public key.
 * Results reach the listener through notifySuccess or notifyFail, which pass along the Purchase
 * the listener was built with.
 */
package com.cocos.game.GoogleIAP;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.cocos.game.GoogleIAP.HttpRequest.HttpRequest;
import com.cocos.game.GoogleIAP.HttpRequest.HttpRequestListener;
import com.cocos.game.GoogleIAP.HttpRequest.HttpRequestReadyState;
import com.cocos.game.GoogleIAP.HttpRequest.XMLHttpRequest;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * Pairs with KEY_FACTORY_ALGORITHM: the key is an X.509-encoded RSA key, and the signature is
     * checked as SHA-1 with RSA.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns true only after notifySuccess, and a bad signature calls notifyFail. The caught
     * exceptions only log and return false without calling the listener. A key that does not
     * decode makes generatePublicKey throw IllegalArgumentException, which propagates out of this
     * method.
     */
    protected static boolean localVerify(String publicKey, String signedData, String signature, VerificationListener listener) {
        PublicKey key = generatePublicKey(publicKey);
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // getBytes encodes signedData in the platform default charset before verifying.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                IAPLog.e(TAG, "Local Signature verification failed.");
                listener.notifyFail("Local Signature verification failed.");
                return false;
            }
            listener.notifySuccess();
            return true;

        } catch (NoSuchAlgorithmException e) {
            IAPLog.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            IAPLog.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            IAPLog.e(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
            IAPLog.e(TAG, "Base64 decoding failed.");
        }
        return false;
    }

    /**
     * 将订单数据和签名发送到验证服务器校验，失败时回退到本地校验
     */
    protected static void remoteVerify(final String publicKey, final String signedData, final String signature, final VerificationListener listener) {
        IAPLog.d(TAG, "Start remote signature verification.");
        // The path is read on every call, so a later setBillingInfo changes where the next
        // verification goes.
        String _iapVarificaitonServerPath = IAPWrapper.getIAPVerificationServerPath();

        if(!TextUtils.isEmpty(_iapVarificaitonServerPath)){
            XMLHttpRequest request = new XMLHttpRequest();
            request.setParamsAsBodyContents();
            request.setParameter("appid", IAPWrapper.getAppId());
            request.setParameter("receipt", signedData);
            request.setParameter("signature", signature);
            // 10 second limit; on expiry, onTimeout switches to local verification.
            request.setTimeout(10000);
            request.addEventListener(new HttpRequestListener(){
                @Override
                public void onAbort(HttpRequest httpRequest) {
                    IAPLog.d(TAG, "Remote verification Abort");
                    // Abort is the one network outcome that fails without trying local
                    // verification.
                    listener.notifyFail("User abort");
                }

                @Override
                public void onError(HttpRequest httpRequest, String s) {
                    IAPLog.e(TAG, "Remote verification Error: "+s+". Switch to local.");
                    localVerify(publicKey, signedData, signature, listener);
                }

                @Override
                public void onLoad(HttpRequest httpRequest) {
                    IAPLog.d(TAG, "Remote verification Loaded");
                    String result = httpRequest.getResponseText();

                    IAPLog.d(TAG, "Security Info: "+result);
                    // A substring test on the raw text: a reply such as {"status":0} passes, while
                    // a reply that has "error" anywhere in it, or has no "status", goes to local
                    // verification.
                    if (result.contains("status") && !result.contains("error")) {
                        IAPLog.d(TAG, "    verification Success");
                        listener.notifySuccess();
                    } else {
                        IAPLog.d(TAG, "    verification fail. fallback to local verify");
                        localVerify(publicKey, signedData, signature, listener);
                    }
                }

                @Override
                public void onTimeout(HttpRequest httpRequest) {
                    IAPLog.e(TAG, "Remote verification Timeout. Switch to local.");

                    localVerify(publicKey, signedData, signature, listener);
                }

                @Override
                public void onReadyStateChange(HttpRequest httpRequest, HttpRequestReadyState httpRequestReadyState) {
                }

                @Override
                public void onProgress(HttpRequest httpRequest, float v) {
                }
            });

            request.send("POST", _iapVarificaitonServerPath, true);
        } else {
            //verify server path is not set
            IAPLog.e(TAG, "Don't set verification server path");
            // Neither listener callback runs on this path, so the caller hears of neither success
            // nor failure.
            return;
        }
    }

    public static void verifyPurchase(String publicKey, String signedData, String signature, VerificationListener listener) {
        // If any of the three is null or empty, verification fails at once; otherwise it always
        // starts remotely and reaches the local check only as a fallback.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) ||
                TextUtils.isEmpty(signature)) {
            IAPLog.e(TAG, "Purchase verification failed: missing data.");
            listener.notifyFail("Purchase verification failed: missing data.");
            return;
        }

        IAPLog.d(TAG, "IAP REMOTE verification.");
        remoteVerify(publicKey, signedData, signature, listener);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        // Decoding and key-spec failures become IllegalArgumentException and a missing RSA
        // provider becomes RuntimeException, so the method never returns null.
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            IAPLog.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            IAPLog.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Subclasses implement the two callbacks, and the package-private constructor and notify
     * methods keep creation and notification inside this package.
     */
    public static abstract class VerificationListener {
        Purchase _purchase;

        /**
         * The purchase is stored once and passed back unchanged for either outcome.
         */
        VerificationListener(Purchase purchase) {
            _purchase = purchase;
        }

        public abstract void onSignatureVerificationSuccess(Purchase purchase);

        public abstract void onSignatureVerificationFailed(Purchase purchase, String msg);

        void notifySuccess() {
            onSignatureVerificationSuccess(_purchase);
        }

        void notifyFail(String msg) {
            onSignatureVerificationFailed(_purchase, msg);
        }
    }
}
