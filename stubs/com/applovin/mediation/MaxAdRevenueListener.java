package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's revenue listener: told of each paid impression.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
