/*
 * Owns the rewarded MAX ad and follows the same life cycle as the interstitial. It loads once on
 * creation, retries failed loads with doubling delays capped at 64 seconds, and reloads after the
 * ad is hidden or fails to display. The game learns of each state through
 * window['androidCallBack'] evaluated on the Cocos game thread. It gets rewardLoaded when an ad is
 * ready, rewardComplete with true when the SDK grants the reward, and RewardVideoClose with false
 * whenever the ad is hidden. Grants and closes are also logged to ThinkingData, and revenue and
 * clicks go to the analytics managers.
 */
package com.cocos.game.ad;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.game.analytics.AdjustManager;
import com.cocos.game.analytics.FirebaseManager;
import com.cocos.game.analytics.ThinkingData;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Reward implements MaxRewardedAdListener {
    public static Reward instance = new Reward();
    /**
     * Obtained through MaxRewardedAd.getInstance for the configured reward ad unit id.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Load failures since the last successful load; it drives the retry delay.
     */
    private int retryAttempt;
    AppActivity activity;
    /**
     * Package-private; AdManager calls it once the SDK is initialized. showReward relies on it
     * having run, because showReward reads rewardedAd without a null check of its own.
     */
    void createRewardedAd(final AppActivity appActivity) {
        activity = appActivity;
        rewardedAd = MaxRewardedAd.getInstance( GameApplication.config.getRewardId() );
        rewardedAd.setListener( this );
        // Same ThinkingData, Adjust (USD) and Firebase fan-out as the other ad formats.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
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
        // Load the first ad
        rewardedAd.loadAd();
    }

    /**
     * Returns false before createRewardedAd has run.
     */
    public boolean isReady(){
        if (rewardedAd != null){
            return  rewardedAd.isReady();
        }
        return false;
    }

    public void onAdLoaded(MaxAd ad) {
        System.out.println("[AD load] reward load success ");
        rewardLoaded();
        // A success clears the backoff, so the next failure waits 2 s again.
        retryAttempt = 0;
        ThinkingData.instance.logAdLoadEvent("reward", true, "");
    }

    /**
     * The key field carries the boolean as the text 'true' or 'false'; onAdHidden always passes
     * false.
     */
    public void rewardClosed(final boolean rewarded){
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String exeCode = "window['androidCallBack']({type:'RewardVideoClose', key:'" + rewarded + "'})";
                        CocosJavascriptJavaBridge.evalString(exeCode);
                    }catch (Exception e){}
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A separate message from the close event; onUserRewarded sends it with true to tell the game
     * to grant the reward.
     */
    public void rewardClosedEnd(final boolean rewarded){
        try {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String exeCode = "window['androidCallBack']({type:'rewardComplete', reward:'" + rewarded + "'})";
                        CocosJavascriptJavaBridge.evalString(exeCode);
                    }catch (Exception e){}
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Only the script evaluation is wrapped in try here, not the post to the game thread, unlike
     * the other bridge calls in this file.
     */
    public void rewardLoaded(){
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String exeCode = "window['androidCallBack']({type:'rewardLoaded'})";
                    CocosJavascriptJavaBridge.evalString(exeCode);
                }catch (Exception e){}
            }
        });
    }

    public void onAdDisplayed(MaxAd ad) {

    }

    /**
     * Runs on every close, whether or not a reward was granted; the grant itself is signalled
     * separately by onUserRewarded.
     */
    public void onAdHidden(MaxAd ad) {
        rewardClosed(false);
        try {
            JSONObject msg = new JSONObject();
            msg.put("eventtargetid", "android_adplay");
            msg.put("ad_type", "reward");
            // JSON or logging errors are swallowed, so the reload below still runs.
            ThinkingData.instance.logEvent("ad_close_event", msg.toString());
        }catch (Exception e){}
        // Reloads straight away so the next rewarded ad is ready.
        rewardedAd.loadAd();
    }

    /**
     * Each click sends the configured Adjust reward-tap event.
     */
    public void onAdClicked(MaxAd ad) {
        try {
            AdjustManager.instance.event(GameApplication.config.getAdjustRewardTapToken());
        }catch (Exception e){}
    }

    public void onAdLoadFailed(String adUnitId, MaxError error) {
        System.out.println("[AD load] reward load fail : code = " + error.getCode() + " msg = " + error.getMessage());
        // Rewarded ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
        retryAttempt++;
        // Same backoff as the interstitial: 2 s after the first failure, doubling each time, up to
        // a cap of 64 s from the sixth failure on.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
        ThinkingData.instance.logAdLoadEvent("reward", false, error.getCode()+"");
        // The retry is posted on a Handler tied to the Looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis );
    }

    /**
     * Display failures reload at once, with no log and no message to the game.
     */
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        rewardedAd.loadAd();
    }

    /**
     * The grant is logged to ThinkingData before the game is told, and a logging failure does not
     * stop rewardClosedEnd(true).
     */
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward
        try {
            JSONObject msg = new JSONObject();
            msg.put("eventtargetid", "android_adplay");
            msg.put("ad_type", "reward");
            ThinkingData.instance.logEvent("ad_reward_event", msg.toString());
        }catch (Exception e){}
        rewardClosedEnd(true);
    }

    public void showReward(){
        try {
            // Shows the ad only if one is loaded; otherwise it returns and the game gets no
            // message.
            if (rewardedAd.isReady()) {
                rewardedAd.showAd(activity);
            }
        }catch (Exception e){}
    }
}
