package cn.thinkingdata.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the ThinkingData SDK, whose server can't be reached here: each call logs what it is
 * handed under the tag "TDAnalytics".
 */
public class TDAnalytics {
    private static final String TAG = "TDAnalytics";

    public static void init(Context context, String appId, String serverUrl) {
        Log.i(TAG, "init appId=" + appId + " serverUrl=" + serverUrl);
    }

    public static void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }
}
