package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK, whose server can't be reached here: each call logs what it is
 * handed under the tag "Adjust".
 */
public class Adjust {
    private static final String TAG = "Adjust";

    public static void initSdk(AdjustConfig config) {
        Log.i(TAG, "initSdk appToken=" + config.appToken + " environment=" + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent token=" + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue source=" + adRevenue.source + " revenue=" + adRevenue.revenue
                + " currency=" + adRevenue.currency + " network=" + adRevenue.network
                + " impressions=" + adRevenue.impressions + " placement=" + adRevenue.placement);
    }
}
