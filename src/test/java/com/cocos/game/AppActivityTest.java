/*
 * Checks that one start of AppActivity reaches the end of each start-up step: consent allows ads,
 * both ad kinds report loaded to the script, billing connects, remote config is fetched and Adjust
 * logs the app-start token. Results are read back from the logs through TestLogs.
 */
package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.game.GoogleIAP.IAPWrapper;
import com.cocos.game.GoogleUMP.GoogleMobileAdsConsentManager;
import com.cocos.game.remoteConfig.RemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: AppActivity under GameApplication. With -Drobolectric.logging=stdout this is also the
 * way to run the app and watch what reaches the game script.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startGathersConsentThenStartsAdsBillingAndRemoteConfig() throws Exception {
        File template = File.createTempFile("remoteconfig", ".json");
        Files.write(template.toPath(), "{\"level_cap\":\"30\"}".getBytes());
        // Set before the activity is built, because its onCreate starts RemoteConfigManager.
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, template.getPath());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the tasks queued on the main looper, such as consent and ad-load callbacks, so
        // their effects are visible below.
        shadowOf(Looper.getMainLooper()).idle();

        // Identity check: onCreate stored this very instance.
        assertTrue(AppActivity.appActivity == activity);
        assertTrue(GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds());
        String script = TestLogs.text("CocosJavascriptJavaBridge");
        assertTrue(script, script.contains("{type:'intertitialLoaded'}"));
        assertTrue(script, script.contains("{type:'rewardLoaded'}"));
        assertTrue(IAPWrapper.IAP_Connect_Success);
        assertTrue(RemoteConfigManager.getInstance().isGetConfig());
        assertTrue(TestLogs.text("Adjust").contains("token=YOUR_ADJUST_APP_START_TOKEN"));
    }
}
