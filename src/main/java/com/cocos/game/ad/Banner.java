/*
 * Builds one anchored adaptive MAX banner, attaches it to the activity's content view and starts
 * loading it hidden. The game then controls when it appears through showBanner and hideBanner, and
 * both post their visibility change to the UI thread. Paid impressions are forwarded to
 * ThinkingData, Adjust and Firebase, and clicks to an Adjust event. Load and display failures are
 * only printed; no retry is scheduled.
 */
package com.cocos.game.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.game.analytics.AdjustManager;
import com.cocos.game.analytics.FirebaseManager;
import com.cocos.game.analytics.ThinkingData;

public class Banner implements MaxAdViewAdListener {
    public static Banner instance = new Banner();
    /**
     * Null until createBannerAd runs; showBanner and hideBanner check it, so they do nothing
     * before then.
     */
    private MaxAdView adView;
    private AppActivity activity;
    /**
     * Adaptive banner size in dp, recorded at creation and read by getBannerHeight.
     */
    private int widthDp;
    private int heightDp;

    public void createBannerAd(final AppActivity appActivity) {
        activity  = appActivity;
        MaxAdFormat maxAdFormat = MaxAdFormat.BANNER;
        widthDp = maxAdFormat.getAdaptiveSize(appActivity).getWidth();
        heightDp = maxAdFormat.getAdaptiveSize(activity).getHeight();

        // Layout params take pixels, while the adaptive size is given in dp.
        int heightPx = AppLovinSdkUtils.dpToPx( activity, heightDp );
        // A simple dynamic (adaptive) banner example
        final MaxAdViewConfiguration adaptiveBannerConfiguration = MaxAdViewConfiguration.builder()
                .setAdaptiveType( MaxAdViewConfiguration.AdaptiveType.ANCHORED )
                .build();

        // The anchored adaptive type lets the banner size itself to the screen width.
        adView = new MaxAdView(GameApplication.config.getBannerId(), adaptiveBannerConfiguration);
        adView.setListener(this);
        // The banner is full width with a fixed adaptive height. It is added last to the content
        // frame, so it draws over the game view; no gravity is set here.
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        final ViewGroup rootView = appActivity.findViewById(android.R.id.content);
        rootView.addView(adView);
        // Same revenue fan-out as the interstitial and rewarded ads, with revenue reported to
        // Adjust as USD.
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                double revenue = ad.getRevenue();
                String countryCode = AppLovinSdk.getInstance(appActivity).getConfiguration().getCountryCode();
                String adUnitId = ad.getAdUnitId();
                MaxAdFormat format = ad.getFormat();
                ThinkingData.instance.logAdRevenue(countryCode,revenue,adUnitId,format.getLabel(),"Max");

                AdjustManager.instance.adRevenueEvent(revenue, "USD", ad.getNetworkName(), 1, ad.getFormat().getLabel());
                FirebaseManager.instance.adRevenueEvent(revenue,0);
                FirebaseManager.instance.logAdImpression(revenue, ad.getNetworkName(), ad.getFormat().getLabel(), ad.getAdUnitId(),1);
                FirebaseManager.instance.logAdRevenue(countryCode, revenue, adUnitId, format.getLabel(), "Max");
            }
        });
        adView.loadAd();
        // The ad loads in the background but the view is hidden at once, so the banner stays
        // invisible until showBanner is called.
        hideBanner();
    }

    /**
     * Scales the dp height by how many banner widths fit across the screen, using integer
     * division. Example: a 1080 px screen with a 320x50 dp banner gives 1080 / 320 = 3, times 50 =
     * 150. It needs createBannerAd to have run, because it uses widthDp, heightDp and activity.
     */
    public int getBannerHeight(){
        return getScreenWidth() / widthDp * heightDp;
    }

    /**
     * Reads the default display's width in pixels through the WindowManager.
     */
    public int getScreenWidth() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }


    /**
     * View changes must happen on the UI thread, so both hideBanner and showBanner post a
     * Runnable.
     */
    public void hideBanner(){
        if (adView != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void onAdCollapsed(MaxAd ad) {

    }

    public void onAdDisplayed(MaxAd ad) {

    }

    public void onAdExpanded(MaxAd ad) {

    }

    /**
     * Each click sends the configured Adjust banner-tap event.
     */
    public void onAdClicked(MaxAd ad) {
        AdjustManager.instance.event(GameApplication.config.getAdjustBannerTapToken());
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        System.out.println("[AD load] Banner display fail : code = " + error.getCode() + " msg = " + error.getMessage());
    }

    public void onAdHidden(MaxAd ad) {
    }

    /**
     * Failures are only logged; no reload is scheduled for the banner.
     */
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        System.out.println("[AD load] Banner load fail : code = " + error.getCode() + " msg = " + error.getMessage());
    }

    public void onAdLoaded(MaxAd ad) {
        System.out.println("[AD load] Banner load success ");
    }

    public void showBanner(){
        if (adView != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
