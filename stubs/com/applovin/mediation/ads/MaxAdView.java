package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin MAX SDK's banner view: a real, empty View on the app's context. A load
 * reports back later, on the main looper. Each time a loaded banner is made visible it pays one
 * impression to its revenue listener; a hidden or not-yet-loaded banner pays nothing.
 */
public class MaxAdView extends View {
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean loaded;

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.applicationContext());
        ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onAdLoaded(ad);
        });
    }

    @Override
    public void setVisibility(int visibility) {
        boolean madeVisible = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (madeVisible && loaded && revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
