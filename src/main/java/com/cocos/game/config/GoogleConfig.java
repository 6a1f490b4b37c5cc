/*
 * Fixed GameConfig implementation in which each getter returns one public field and getKey maps
 * five event names to tokens through an equals chain. The fields are public and non-final, so
 * callers may overwrite them, and the getters then return the new values.
 */
package com.cocos.game.config;

public class GoogleConfig  implements  GameConfig{

    public String bannerId = "YOUR_BANNER_AD_UNIT_ID";
    public String rewardId = "YOUR_REWARD_AD_UNIT_ID";
    public String interId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String adjustToken = "YOUR_ADJUST_APP_TOKEN";

    /**
     * Per-event tokens: video_tap backs getAdjustRewardTapToken and iap_success backs
     * getAdjstIapToken.
     */
    public String app_start = "YOUR_ADJUST_APP_START_TOKEN";
    public String banner_tap = "YOUR_ADJUST_BANNER_TAP_TOKEN";
    public String interstitial_tap = "YOUR_ADJUST_INTERSTITIAL_TAP_TOKEN";
    public String video_tap = "YOUR_ADJUST_VIDEO_TAP_TOKEN";
    public String iap_success = "YOUR_ADJUST_IAP_SUCCESS_TOKEN";

    @Override
    public String getAdjstIapToken() {
        return iap_success;
    }

    @Override
    public String getAdjustAppStartToken() {
        return app_start;
    }

    @Override
    public String getAdjustBannerTapToken() {
        return banner_tap;
    }

    @Override
    public String getAdjustInterTapToken() {
        return interstitial_tap;
    }

    @Override
    public String getAdjustRewardTapToken() {
        return video_tap;
    }

    @Override
    public String getAdjustToken() {
        return adjustToken;
    }

    @Override
    public String getBannerId() {
        return bannerId;
    }

    @Override
    public String getInterId() {
        return interId;
    }

    public String getRewardId() {
        return rewardId;
    }

    @Override
    public String getKey(String eventName){
        // equals is called on eventName, so a null name throws NullPointerException; matching is
        // exact and case-sensitive, so "Coin_morethan2k" falls through to the default.
        if(eventName.equals("coin_morethan2k")){
            return "YOUR_ADJUST_COIN_2K_TOKEN";
        }else if(eventName.equals("coin_morethan3k")) {
            return "YOUR_ADJUST_COIN_3K_TOKEN";
        }else if(eventName.equals("playgames2_once")){
            return "YOUR_ADJUST_PLAYGAMES2_TOKEN";
        }else if(eventName.equals("playgames3_once")){
            return "YOUR_ADJUST_PLAYGAMES3_TOKEN";
        }else if(eventName.equals("playgames5_once")){
            return "YOUR_ADJUST_PLAYGAMES5_TOKEN";
        }
        // Unknown event names yield an empty string rather than null.
        return "";
    }
}
