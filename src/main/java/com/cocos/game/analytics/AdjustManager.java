/*
 * A single shared instance wraps the static Adjust calls; GameApplication runs init in its
 * onCreate, before activities send events.
 */
package com.cocos.game.analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.GameApplication;

/**
 * Hands events and ad revenue to the Adjust SDK.
 */
public class AdjustManager {
    public static AdjustManager instance = new AdjustManager();

    public void init(Context context, String appToken) {
        // Debuggable builds report to Adjust's sandbox environment, and all others report to
        // production.
        String environment = GameApplication.isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Adjust.initSdk(new AdjustConfig(context, appToken, environment));
    }

    public void event(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }

    public void adRevenueEvent(double revenue, String currency, String network, int impressions, String placement) {
        // The source is fixed to AppLovin MAX, and network names the network that served the ad.
        // For example, the tests see revenue 0.0123 USD, network AppLovin, 1 impression and
        // placement REWARDED.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(revenue, currency);
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdImpressionsCount(impressions);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }
}
