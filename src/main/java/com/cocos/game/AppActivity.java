/*
 * Starts the game's Android screen and relays billing outcomes to the game script. onCreate stores
 * the activity in a static field and asks for ad consent, starting ads once the consent manager
 * allows them. It then starts billing and remote config and sends Adjust's app-start event.
 * payResult and payFail pass their text to callBack, which evaluates a call to
 * window['androidCallBack'] on the game thread.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.game.GoogleIAP.IAPWrapper;
import com.cocos.game.GoogleUMP.GoogleMobileAdsConsentManager;
import com.cocos.game.ad.AdManager;
import com.cocos.game.analytics.AdjustManager;
import com.cocos.game.remoteConfig.RemoteConfigManager;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class AppActivity extends CocosActivity {

    /**
     * Static, so it holds the most recently created activity; it is null until the first onCreate.
     */
    public static AppActivity appActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appActivity = this;

        final GoogleMobileAdsConsentManager consentManager = GoogleMobileAdsConsentManager.getInstance(this);
        // The callback ignores consentError: ads start whenever canRequestAds is true at that
        // point. Billing and remote config below don't depend on its outcome.
        consentManager.gatherConsent(this, consentError -> {
            if (consentManager.canRequestAds()) {
                AdManager.instance.init(this);
            }
            if (consentManager.isPrivacyOptionsRequired()) {
                consentManager.setPrivacyOptionButtonShow();
            }
        });
        IAPWrapper.getInstance().init(this);
        RemoteConfigManager.getInstance().init();
        AdjustManager.instance.event(GameApplication.config.getAdjustAppStartToken());
    }

    /**
     * Tells the script a purchase was paid; result is "productId,orderId".
     */
    public static void payResult(final String result) {
        AdjustManager.instance.event(GameApplication.config.getAdjstIapToken());
        callBack("payResult", result);
    }

    public static void payFail(final String result) {
        callBack("payFail", result);
    }

    private static void callBack(final String type, final String key) {
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For type payFail and key 1 user canceled this evaluates
                        // window['androidCallBack']({type:'payFail', key:'1 user canceled'}). Any
                        // exception here or while scheduling is dropped, so the script simply gets
                        // no call.
                        String exeCode = "window['androidCallBack']({type:'" + type + "', key:'" + key + "'})";
                        CocosJavascriptJavaBridge.evalString(exeCode);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
