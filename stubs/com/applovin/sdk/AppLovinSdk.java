package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AppLovin MAX SDK; the ad network is not rebuilt. One per app: initialisation
 * reports back later, on the main looper, and the ad units of com.applovin.mediation.ads load and
 * show house ads of their own.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Context applicationContext;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The app's context, on which the stand-in's ad views are made.
     */
    public static synchronized Context applicationContext() {
        return instance.applicationContext;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger");
    }
}
