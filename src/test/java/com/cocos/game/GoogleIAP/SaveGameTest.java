/*
 * Checks SaveGame's storage round trips, its per-level merge, the clamping of star counts and how
 * it handles bad input.
 */
package com.cocos.game.GoogleIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

    @Test
    public void roundTripsThroughStringBytesAndPreferences() {
        SaveGame save = new SaveGame();
        // setLevelStars(1, 1, 3) and the key 1-1 address the same level, as the asserts below
        // show: world and level are joined with a hyphen.
        save.setLevelStars(1, 1, 3);
        save.setLevelStars("2-5", 5);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE);
        save.save(prefs, "game");
        // Each of the three copies, built from the string, the bytes and the saved preferences,
        // must read the same stars.
        for (SaveGame copy : new SaveGame[]{new SaveGame(save.toString()), new SaveGame(save.toBytes()), new SaveGame(prefs, "game")}) {
            assertEquals(3, copy.getLevelStars("1-1"));
            assertEquals(5, copy.getLevelStars(2, 5));
            // A level that was never set reads 0.
            assertEquals(0, copy.getLevelStars(3, 1));
        }
    }

    @Test
    public void unionKeepsTheHigherOfEachLevel() {
        SaveGame ours = new SaveGame("{\"version\":\"1.1\",\"levels\":{\"1-1\":3,\"1-2\":1}}");
        SaveGame theirs = new SaveGame("{\"version\":\"1.1\",\"levels\":{\"1-1\":2,\"1-2\":4,\"1-3\":1}}");

        SaveGame union = ours.unionWith(theirs);

        assertEquals(3, union.getLevelStars("1-1"));
        assertEquals(4, union.getLevelStars("1-2"));
        assertEquals(1, union.getLevelStars("1-3"));
        // unionWith returns a new save, and the receiver keeps its own 1 star.
        assertEquals(1, ours.getLevelStars("1-2"));
    }

    @Test
    public void starsAreClampedAndZeroRemovesTheLevel() {
        SaveGame save = new SaveGame();
        save.setLevelStars("1-1", 9);
        assertEquals(SaveGame.MAX_STARS, save.getLevelStars("1-1"));
        // A negative count removes the level just as 0 does, which leaves this save empty.
        save.setLevelStars("1-1", -2);
        assertTrue(save.isZero());
    }

    @Test
    public void badDataIsRefusedOrCleared() {
        // Data with version 1.0 is refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> new SaveGame("{\"version\":\"1.0\",\"levels\":{}}"));

        SaveGame save = new SaveGame("{\"version\":\"1.1\",\"levels\":{\"1-1\":3}}");
        // Unparsable text clears the save instead of throwing.
        save.loadFromJson("{not json");
        assertTrue(save.isZero());
        // A null string gives an empty save.
        assertTrue(new SaveGame((String) null).isZero());
    }
}
