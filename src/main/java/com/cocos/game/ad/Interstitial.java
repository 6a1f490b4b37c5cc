/*
 * Owns one MAX interstitial and keeps it loaded. After a load failure it retries with a delay that
 * doubles up to 64 seconds. After the ad is hidden or fails to display, it loads the next one at
 * once. Load and close events reach the game's JavaScript by evaluating window['androidCallBack']
 * on the Cocos game thread, while revenue and clicks go to the analytics managers.
 * createInterstitialAd must run first; isReady and showInter check for a null ad.
 */
package com.cocos.game.ad;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.game.analytics.AdjustManager;
import com.cocos.game.analytics.FirebaseManager;
import com.cocos.game.analytics.ThinkingData;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.concurrent.TimeUnit;

public class Interstitial implements MaxAdListener {
    public static Interstitial instance = new Interstitial();
    private MaxInterstitialAd interstitialAd;
    /**
     * Consecutive load failures since the last successful load. It sets the retry delay and is
     * reset to zero in onAdLoaded.
     */
    private int retryAttempt;
    AppActivity activity;
    /**
     * Package-private; AdManager calls it from the SDK initialization callback.
     */
    void createInterstitialAd(final AppActivity appActivity) {
        activity = appActivity;
        interstitialAd = new MaxInterstitialAd(GameApplication.config.getInterId());
        interstitialAd.setListener(this);
        // Each paid impression goes to ThinkingData, Adjust (as USD) and Firebase in that order.
        // There is no try here, so an exception in one call stops the calls after it.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                double revenue = ad.getRevenue();
                String countryCode = AppLovinSdk.getInstance(appActivity).getConfiguration().getCountryCode();
                String adUnitId = ad.getAdUnitId();
                MaxAdFormat format = ad.getFormat();
                ThinkingData.instance.logAdRevenue(countryCode,revenue,adUnitId,format.getLabel(),"Max");
                AdjustManager.instance.adRevenueEvent(revenue, "USD", ad.getNetworkName(), 1, ad.getFormat().getLabel());
                FirebaseManager.instance.adRevenueEvent(revenue,0);
                FirebaseManager.instance.logAdImpression(revenue, ad.getNetworkName(), ad.getFormat().getLabel(), ad.getAdUnitId(),1);
                FirebaseManager.instance.logAdRevenue(countryCode, revenue, adUnitId, format.getLabel(), "Max");
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Builds a JavaScript call with key placed inside single quotes and posts its evaluation to
     * the game thread; any exception at either stage is swallowed.
     */
    public void initertitialClosed(final String key){
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String exeCode = "window['androidCallBack']({type:'InterstitialClose', key:'" + key + "'})";
                        CocosJavascriptJavaBridge.evalString(exeCode);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Tells the game an interstitial is ready, using the same game-thread bridge as the close
     * event.
     */
    public void intertitialLoaded(){
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String exeCode = "window['androidCallBack']({type:'intertitialLoaded'})";
                        CocosJavascriptJavaBridge.evalString(exeCode);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns false before createInterstitialAd has run.
     */
    public boolean isReady(){
        if (interstitialAd != null){
            return  interstitialAd.isReady();
        }
        return false;
    }

    public void onAdClicked(MaxAd ad) {
        try {
            AdjustManager.instance.event(GameApplication.config.getAdjustInterTapToken());
        }catch (Exception e){}
    }

    /**
     * A display failure reloads at once rather than through the backoff path, and retryAttempt is
     * left unchanged.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        System.out.println("[AD load] intertitial load fail : code = " + error.getCode() + " msg = " + error.getMessage());
        interstitialAd.loadAd();
    }

    public void onAdDisplayed(MaxAd ad) {

    }

    /**
     * Notifies the game with an empty key, then starts loading the next interstitial so one is
     * ready for the next show.
     */
    public void onAdHidden(MaxAd ad) {
        try {
            initertitialClosed("");
            interstitialAd.loadAd();
        }catch (Exception e){}
    }

    public void onAdLoadFailed(String adUnitId, MaxError error) {
        System.out.println("[AD load] intertitial load fail : code = " + error.getCode() + " msg = " + error.getMessage());
        // Interstitial ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
        retryAttempt++;
        // The delay is 2^min(6, attempts) seconds: 2 s after the first failure, 4 s after the
        // second, and 64 s after the sixth and any later one.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
        ThinkingData.instance.logAdLoadEvent("interstitial", false, error.getCode()+"");
        // Handler() binds to the Looper of the thread running this callback, so the retry runs on
        // that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    public void onAdLoaded(MaxAd ad) {
        System.out.println("[AD load] intertitial load success ");
        intertitialLoaded();
        // Reset after a success so the next failure starts again from a 2 s delay.
        retryAttempt = 0;
        ThinkingData.instance.logAdLoadEvent("interstitial", true, "");
    }

    public void showInter(){
        try {
            // If no ad is loaded, the show is skipped silently and the caller gets no signal.
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showAd(activity);
            }
        }catch (Exception e){}
    }
}
