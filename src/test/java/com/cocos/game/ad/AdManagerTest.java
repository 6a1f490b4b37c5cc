/*
 * Exercises ad start-up and each ad kind under Robolectric. start() resets consent and builds
 * AppActivity in debug or release mode. The tests then check the consent form and privacy button,
 * reloads after interstitial and reward ads, and revenue reports to ThinkingData, Adjust and
 * Firebase. They also check the retry after a failed load and the banner's size and visibility,
 * all read back from logs.
 */
package com.cocos.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.game.GoogleUMP.GoogleMobileAdsConsentManager;
import com.cocos.game.TestLogs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private static AppActivity start(boolean debug) {
        // GameApplication.onCreate has already set isDebug from the app flags; this overrides it
        // for the activity built next.
        GameApplication.isDebug = debug;
        GoogleMobileAdsConsentManager consent = GoogleMobileAdsConsentManager.getInstance(RuntimeEnvironment.getApplication());
        consent.showPrivacyOptionButton = false;
        // Clears the privacy button and the stored consent, so the activity's onCreate gathers
        // consent afresh.
        consent.requestReset();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty pieces, so the count is the number of pieces
        // minus one: "aXbX" split on X gives a, b and an empty piece, which counts 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void debugStartAsksForTheFormThenStartsAds() {
        AppActivity activity = start(true);
        GoogleMobileAdsConsentManager consent = GoogleMobileAdsConsentManager.getInstance(activity);

        // In debug mode the consent form is shown, privacy options are required and the mediation
        // debugger is opened.
        assertTrue(TestLogs.text("UserMessagingPlatform").contains("consent form shown"));
        assertTrue(consent.canRequestAds());
        assertTrue(consent.isPrivacyOptionsRequired());
        assertTrue(consent.showPrivacyOptionButton);
        assertTrue(TestLogs.text("AppLovinSdk").contains("showMediationDebugger"));
        String script = TestLogs.text("CocosJavascriptJavaBridge");
        assertTrue(script.contains("{type:'intertitialLoaded'}") && script.contains("{type:'rewardLoaded'}"));

        boolean[] dismissed = {false};
        // The callback gets a null error when the form is dismissed normally, and it runs once the
        // looper idles.
        consent.showPrivacyOptionsForm(activity, error -> dismissed[0] = error == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void releaseStartShowsNoFormAndNoPrivacyButton() {
        AppActivity activity = start(false);
        GoogleMobileAdsConsentManager consent = GoogleMobileAdsConsentManager.getInstance(activity);

        // In release mode nothing is logged under UserMessagingPlatform, yet ads are allowed and
        // both ad kinds are loaded.
        assertEquals("", TestLogs.text("UserMessagingPlatform"));
        assertFalse(consent.showPrivacyOptionButton);
        assertTrue(consent.canRequestAds());
        assertTrue(AdManager.instance.isIntertitialReady() && AdManager.instance.isRewardReady());
    }

    @Test
    public void interstitialCloseReachesScriptAndReloads() {
        start(false);
        AdManager.instance.showInter();

        // Showing is synchronous here: the ad is no longer ready and the close message is already
        // in the log.
        assertFalse(AdManager.instance.isIntertitialReady());
        assertTrue(TestLogs.text("CocosJavascriptJavaBridge").contains("{type:'InterstitialClose', key:''}"));
        // The reload is queued on the main looper, so the ad is ready and loaded a second time
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.instance.isIntertitialReady());
        assertEquals(2, count(TestLogs.text("CocosJavascriptJavaBridge"), "intertitialLoaded"));
        // The click handler sends Adjust's interstitial tap token, and a null ad is enough for it.
        Interstitial.instance.onAdClicked(null);
        assertTrue(TestLogs.text("Adjust").contains("token=YOUR_ADJUST_INTERSTITIAL_TAP_TOKEN"));
    }

    @Test
    public void rewardReachesScriptAndItsRevenueReachesAnalytics() {
        start(false);
        // Sets the revenue that the shown reward ad will report.
        MaxRewardedAd.getInstance(GameApplication.config.getRewardId()).ad.setRevenue(0.0123);
        AdManager.instance.showReward();

        String script = TestLogs.text("CocosJavascriptJavaBridge");
        // The reward must reach the script before the close, and the close carries key false.
        assertTrue(script.indexOf("{type:'rewardComplete', reward:'true'}") < script.indexOf("{type:'RewardVideoClose', key:'false'}"));
        String thinkingData = TestLogs.text("TDAnalytics");
        assertTrue(thinkingData.contains("track ad_reward_event {\"eventtargetid\":\"android_adplay\",\"ad_type\":\"reward\"}"));
        assertTrue(thinkingData.contains("track ad_close_event"));
        assertTrue(thinkingData.contains("track ad_revenue {\"country\":\"US\",\"revenue\":0.0123,\"ad_unit_id\":\"YOUR_REWARD_AD_UNIT_ID\""));
        assertTrue(TestLogs.text("Adjust").contains("revenue=0.0123 currency=USD network=AppLovin impressions=1 placement=REWARDED"));
        String firebase = TestLogs.text("FirebaseAnalytics");
        // Three Firebase events carry the revenue as value; ad_impression and ad_revenue_event are
        // two of them.
        assertEquals(3, count(firebase, "value=0.0123"));
        assertTrue(firebase.contains("ad_impression") && firebase.contains("ad_revenue_event"));

        // The reward ad reloads only after the queued task runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.instance.isRewardReady());
    }

    @Test
    public void failedLoadRetriesAfterBackoff() {
        start(false);
        // Calls the load-failure callback directly; ThinkingData gets the failed load with error
        // code 204 as text.
        Reward.instance.onAdLoadFailed(GameApplication.config.getRewardId(), new MaxError(204, "no fill"));
        assertTrue(TestLogs.text("TDAnalytics").contains("track ad_load_event {\"ad_type\":\"reward\",\"success\":false,\"error_code\":\"204\"}"));

        // The retry waits 2000 ms: at 1999 ms there is still one rewardLoaded, and one more
        // millisecond brings the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, count(TestLogs.text("CocosJavascriptJavaBridge"), "rewardLoaded"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, count(TestLogs.text("CocosJavascriptJavaBridge"), "rewardLoaded"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannerStartsHiddenAndToggles() {
        AppActivity activity = start(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the last view added to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);

        assertTrue(banner instanceof MaxAdView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(150, banner.getLayoutParams().height);
        // Nothing about the banner reaches ThinkingData before it is shown; showing it records its
        // revenue with ThinkingData, Adjust and Firebase.
        assertFalse(TestLogs.text("TDAnalytics").contains("YOUR_BANNER_AD_UNIT_ID"));
        AdManager.instance.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(TestLogs.text("TDAnalytics").contains("\"ad_unit_id\":\"YOUR_BANNER_AD_UNIT_ID\",\"ad_format\":\"BANNER\""));
        assertTrue(TestLogs.text("Adjust").contains("network=AppLovin impressions=1 placement=BANNER"));
        assertTrue(TestLogs.text("FirebaseAnalytics").contains("ad_unit_name=YOUR_BANNER_AD_UNIT_ID"));
        AdManager.instance.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        // getBannerHeight reports the pixel height even while the banner is hidden.
        assertEquals(150, AdManager.instance.getBannerHeight());
        Banner.instance.onAdClicked(null);
        assertTrue(TestLogs.text("Adjust").contains("token=YOUR_ADJUST_BANNER_TAP_TOKEN"));
    }
}
