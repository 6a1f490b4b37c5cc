/*
 * Entry point for the game's ads. init stores the activity and starts the AppLovin MAX SDK. The
 * banner, interstitial and rewarded singletons are created and start loading only when the SDK
 * reports it is initialized. The other methods delegate to those singletons. The show calls are
 * moved onto the UI thread and catch every exception, so a failure shows nothing and tells the
 * caller nothing.
 */
package com.cocos.game.ad;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;

public class AdManager {

    public static int sleep_interstitial_open = 1;
    public static int sleep_interstitial_time = 60;
    /**
     * Set by init. Before that, showInter and showReward throw inside their outer try and so
     * silently do nothing.
     */
    private AppActivity _client;
    public static AdManager instance = new AdManager();

    public int getBannerHeight(){
        return Banner.instance.getBannerHeight();
    }

    public AppActivity getClient() {
        return _client;
    }

    public void hideBanner(){
        Banner.instance.hideBanner();
    }

    /**
     * The ad objects are created inside the initialization callback, so isIntertitialReady and
     * isRewardReady return false until that callback has fired.
     */
    public void init(final AppActivity appActivity){
        _client  = appActivity;
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", appActivity)
            .setMediationProvider("max")
            .build();

        AppLovinSdk.getInstance( appActivity ).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, start loading ads

                Banner.instance.createBannerAd(appActivity);
                Interstitial.instance.createInterstitialAd(appActivity);
                Reward.instance.createRewardedAd(appActivity);
            }
        } );

        // Debug builds open the mediation debugger right after initialization starts, without
        // waiting for the callback.
        if (GameApplication.isDebug){
            AppLovinSdk.getInstance(appActivity).showMediationDebugger();
        }
    }

    public boolean isIntertitialReady(){
        return Interstitial.instance.isReady();
    }

    public boolean isRewardReady(){
        return Reward.instance.isReady();
    }

    public void showBanner(){
        Banner.instance.showBanner();
    }

    /**
     * Runs on the UI thread; Interstitial.showInter itself does nothing if no ad is loaded.
     */
    public void showInter(){
        try {
            _client.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Interstitial.instance.showInter();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as showInter; any exception is swallowed and nothing is reported.
     */
    public void showReward(){
        try {
            _client.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Reward.instance.showReward();
                    }catch (Exception e){}
                }
            });
        } catch (Exception e) {
        }
    }
}
