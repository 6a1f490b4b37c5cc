/*
 * Drives RemoteConfigManager through a Robolectric AppActivity, feeding each fetch from a JSON
 * file whose path is kept in a system property. Fetch results land through the main looper, so
 * every check of new values follows an idle of it. The tests pin two rules. A failed fetch keeps
 * the last values and the loaded flag. setTime fetches again only when the interval differs from
 * the one set before.
 */
package com.cocos.game.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.game.AppActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    /**
     * Writes the JSON to a new temp file and points FirebaseRemoteConfig.TEMPLATE_PROPERTY at it.
     * The second test shows that later writes to the same file change what the next fetch reads.
     */
    private static File template(String json) throws Exception {
        File file = File.createTempFile("remoteconfig", ".json");
        Files.write(file.toPath(), json.getBytes());
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, file.getPath());
        return file;
    }

    private static void idle() {
        // Robolectric keeps tasks posted to the main looper queued until it is idled, so without
        // this no fetch result would be applied.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchGivesValuesAndAFailedFetchKeepsThem() throws Exception {
        template("{\"coins\":\"500\"}");
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        // Setting up the activity is enough to start the first fetch. getConfig lists each key as
        // key:value followed by a comma.
        assertEquals("coins:500,", RemoteConfigManager.getInstance().getConfig());
        assertTrue(RemoteConfigManager.getInstance().isGetConfig());

        // With no template path set, the next fetch fails with an IOException saying there is no
        // template.
        System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The failure is only printed to System.out, so output is captured here. The finally block
        // puts the old stream back even when requireData throws.
        System.setOut(new PrintStream(printed, true));
        try {
            RemoteConfigManager.getInstance().requireData();
            idle();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("remote config ----java.io.IOException: no template"));
        assertEquals("coins:500,", RemoteConfigManager.getInstance().getConfig());
        assertTrue(RemoteConfigManager.getInstance().isGetConfig());
    }

    @Test
    public void setTimeRefetchesOnlyWhenTheIntervalChanges() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        File file = template("{\"coins\":\"1\"}");
        RemoteConfigManager.getInstance().setTime(60);
        idle();
        Files.write(file.toPath(), "{\"coins\":\"2\"}".getBytes());

        RemoteConfigManager.getInstance().setTime(60);
        idle();
        // The file now says 2, yet coins stays 1. A repeated interval of 60 starts no fetch. 1800
        // differs from 60, so the next call fetches and reads 2.
        assertEquals("coins:1,", RemoteConfigManager.getInstance().getConfig());
        RemoteConfigManager.getInstance().setTime(1800);
        idle();
        assertEquals("coins:2,", RemoteConfigManager.getInstance().getConfig());
    }
}
