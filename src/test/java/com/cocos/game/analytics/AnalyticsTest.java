/*
 * Checks that each analytics wrapper call reaches its SDK as exactly one logged call, reading the
 * logged text back per tag through TestLogs. Adjust and ThinkingData each log their own init once,
 * ahead of the first event.
 */
package com.cocos.game.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.TestLogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eachCallIsOneEventOfItsSdk() {
        AdjustManager.instance.event("abc123");
        ThinkingData.instance.logEvent("level_up", "{\"level\":3}");
        ThinkingData.instance.logEvent("broken", "not json");
        FirebaseManager.instance.logAdRevenue("DE", 0.5, "unit-1", "INTER", "Max");

        // The Adjust tag must hold exactly two lines. The first use logs initSdk, and the event's
        // token follows.
        assertEquals("initSdk appToken=YOUR_ADJUST_APP_TOKEN environment=production\ntrackEvent token=abc123\n", TestLogs.text("Adjust"));
        assertEquals("init appId=YOUR_THINKINGDATA_APP_ID serverUrl=YOUR_THINKINGDATA_SERVER_URL\ntrack level_up {\"level\":3}\n",
                TestLogs.text("TDAnalytics"));
        // The call with unparseable properties never reaches track. It shows up only under the
        // ThinkingData tag, as a bad-properties line. The TDAnalytics tag holds just the init and
        // the one good event.
        assertEquals("logEvent broken bad properties: not json\n", TestLogs.text("ThinkingData"));
        String firebase = TestLogs.text("FirebaseAnalytics");
        // One line means one ad_revenue event. Its parameters are then checked one by one with
        // contains, so the test does not depend on the order in which they are printed.
        assertEquals(1, firebase.split("\n").length);
        for (String part : new String[]{"ad_revenue ", "country=DE", "value=0.5", "ad_unit_name=unit-1", "ad_format=INTER", "ad_platform=Max"}) {
            assertTrue(part, firebase.contains(part));
        }
    }
}
