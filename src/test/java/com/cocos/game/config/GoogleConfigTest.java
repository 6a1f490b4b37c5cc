/*
 * Checks that GoogleConfig.getKey gives the stored token for a known event name and an empty
 * string, not null or an exception, for a name it lacks.
 */
package com.cocos.game.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GoogleConfigTest {

    @Test
    public void keyOfAKnownAndAnUnknownEvent() {
        GameConfig config = new GoogleConfig();
        assertEquals("YOUR_ADJUST_PLAYGAMES3_TOKEN", config.getKey("playgames3_once"));
        assertEquals("", config.getKey("playgames4_once"));
    }
}
