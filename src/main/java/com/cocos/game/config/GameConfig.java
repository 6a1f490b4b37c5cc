/*
 * Contract for ad unit ids and tracking tokens; getKey resolves a token from an event name, and
 * the other methods return fixed values.
 */
package com.cocos.game.config;

public interface GameConfig {

    String getBannerId();
    String getInterId();
    String getRewardId();
    String getAdjustToken();
    String getKey(String eventName);

    String getAdjustAppStartToken();
    String getAdjustBannerTapToken();
    String getAdjustInterTapToken();
    String getAdjustRewardTapToken();
    String getAdjstIapToken();

}
