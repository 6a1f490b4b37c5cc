/*
 * One shared instance keeps the FirebaseAnalytics handle that init sets, and each log method fills
 * a Bundle and logs one named event. init has to run first, because every method uses that handle.
 */
package com.cocos.game.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands ad revenue and impressions to Firebase Analytics, one event per call.
 */
public class FirebaseManager {
    public static FirebaseManager instance = new FirebaseManager();
    /**
     * Null until init runs; GameApplication calls init in its onCreate.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void adRevenueEvent(double revenue, int adType) {
        Bundle params = new Bundle();
        // ad_type is a numeric code, passed through as given.
        params.putDouble("value", revenue);
        params.putInt("ad_type", adType);
        firebaseAnalytics.logEvent("ad_revenue_event", params);
    }

    public void logAdImpression(double revenue, String network, String format, String adUnitId, int impressions) {
        Bundle params = new Bundle();
        // Platform and currency are fixed for every call.
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", network);
        params.putString("ad_format", format);
        params.putString("ad_unit_name", adUnitId);
        params.putInt("ad_impressions", impressions);
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        firebaseAnalytics.logEvent("ad_impression", params);
    }

    /**
     * Unlike logAdImpression, the caller supplies the platform and the country; currency is still
     * fixed to USD.
     */
    public void logAdRevenue(String country, double revenue, String adUnitId, String format, String platform) {
        Bundle params = new Bundle();
        params.putString("country", country);
        params.putDouble("value", revenue);
        params.putString("ad_unit_name", adUnitId);
        params.putString("ad_format", format);
        params.putString("ad_platform", platform);
        params.putString("currency", "USD");
        firebaseAnalytics.logEvent("ad_revenue", params);
    }
}
