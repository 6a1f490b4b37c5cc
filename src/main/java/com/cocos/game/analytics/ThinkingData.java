/*
 * One shared instance starts TDAnalytics with the fixed app id and server URL, then tracks one
 * event per call. Each method builds its properties as a JSONObject. When that fails, the error is
 * logged under the ThinkingData tag and the event is not sent.
 */
package com.cocos.game.analytics;

import android.content.Context;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands game events, ad revenue and ad loads to ThinkingData, one event per call.
 */
public class ThinkingData {
    private static final String TAG = "ThinkingData";
    private static final String APP_ID = "YOUR_THINKINGDATA_APP_ID";
    private static final String SERVER_URL = "YOUR_THINKINGDATA_SERVER_URL";
    public static ThinkingData instance = new ThinkingData();

    public void init(Context context) {
        TDAnalytics.init(context, APP_ID, SERVER_URL);
    }

    /**
     * jsonProperties is a JSON object in text; text that isn't one is logged and dropped.
     */
    public void logEvent(String name, String jsonProperties) {
        try {
            // Example from the tests: the name purchase_open with
            // {"pay_point":"100","eventtargetid":"shop"} is tracked as given.
            TDAnalytics.track(name, new JSONObject(jsonProperties));
        } catch (JSONException e) {
            Log.e(TAG, "logEvent " + name + " bad properties: " + jsonProperties);
        }
    }

    public void logAdRevenue(String country, double revenue, String adUnitId, String format, String platform) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("country", country);
            // JSONObject.put throws for a NaN or infinite revenue, and that drops the whole event.
            properties.put("revenue", revenue);
            properties.put("ad_unit_id", adUnitId);
            properties.put("ad_format", format);
            properties.put("ad_platform", platform);
            TDAnalytics.track("ad_revenue", properties);
        } catch (JSONException e) {
            Log.e(TAG, "logAdRevenue: " + e.getMessage());
        }
    }

    public void logAdLoadEvent(String adType, boolean success, String errorCode) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("ad_type", adType);
            properties.put("success", success);
            // A null errorCode removes the key, so error_code is left out of the event; in the
            // tests a failed load sends "204".
            properties.put("error_code", errorCode);
            TDAnalytics.track("ad_load_event", properties);
        } catch (JSONException e) {
            Log.e(TAG, "logAdLoadEvent: " + e.getMessage());
        }
    }
}
