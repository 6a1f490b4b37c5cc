package com.cocos.game.GoogleIAP;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles serialization of the game save data.
 * <p>
 * The format is a JSON string:
 * {"version": "1.1", "levels": {"1-1": 3, ...}}
 * Where each key is a world-level id, like "1-1", and each
 * value is an integer representing the number of stars for
 * the given level.
 */

public class SaveGame {
    /**
     * The minimum number of stars allowed per level.
     */
    public static final int MIN_STARS = 0;

    /**
     * The maximum number of stars allowed per level.
     */
    public static final int MAX_STARS = 5;

    /**
     * Serial format version:
     * JSON: {
     * "version": "1.1",
     * "levels": {
     * LEVEL_A: numStars for A
     * LEVEL_B: numStars for B
     * ...
     * }
     */
    private static final String SERIAL_VERSION = "1.1";
    private static final String TAG = "CollectAllTheStars";

    /**
     * Maps "World-Level" IDs to number of stars achieved per level.
     */
    Map<String, Integer> mLevelStars;

    /**
     * Constructs an empty SaveGame.
     */
    public SaveGame() {
        mLevelStars = new HashMap<String, Integer>();
    }

    /**
     * Loads a save from a byte array
     */
    public SaveGame(byte[] bytes) {
        this();
        if (bytes == null) return;
        loadFromJson(new String(bytes));
    }

    /**
     * Loads a save from a string in serialized format.
     */
    public SaveGame(String str) {
        this();
        if (str == null) return;

        loadFromJson(str);
    }

    /**
     * Construct a SaveGame from a default SharedPreferences
     */
    public SaveGame(SharedPreferences prefs, String key) {
        this();

        String str = prefs.getString(key, "");
        loadFromJson(str);
    }

    /**
     * Gets the number of stars for the given world/level.
     *
     * @param world the 1-indexed world number
     * @param level the 1-indexed level number
     */
    public int getLevelStars(int world, int level) {
        String key = String.valueOf(world) + "-" + String.valueOf(level);
        return getLevelStars(key);
    }

    /**
     * Gets the number of stars for the given level.
     * The level ID is in the form of "1-1", which represents world 1, level 1.
     */
    public int getLevelStars(String levelID) {
        Integer i = mLevelStars.get(levelID);
        if (i == null) {
            /// level isn't set yet, so return default.
            return 0;
        } else {
            return i.intValue();
        }
    }

    /**
     * Returns true IFF this save game has no stars for any level.
     * That is, IFF this is a "zero" or initial saved state.
     */
    public boolean isZero() {
        return mLevelStars.keySet().size() == 0;
    }

    /**
     * Stores the current contents into the given preferences.
     */
    public void save(SharedPreferences prefs, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, toString());
        editor.apply();
    }

    /**
     * Sets the levels stars
     *
     * @param world  the 1-indexed world number
     * @param level  the 1-indexed level number
     * @param stars how many stars, in the range given by MIN_STARS and MAX_STARS
     *                   inclusive
     */
    public void setLevelStars(int world, int level, int stars) {
        String key = String.valueOf(world) + "-" + String.valueOf(level);
        this.setLevelStars(key, stars);
    }

    /**
     * Sets a level's stars, clamped to MIN_STARS..MAX_STARS.
     * This level ID is in the form of "1-1", which represents world 1, level 1.
     */
    public void setLevelStars(String levelID, int stars) {
        if (stars < MIN_STARS) stars = MIN_STARS;
        if (stars > MAX_STARS) stars = MAX_STARS;

        if (stars == 0) {
            if (mLevelStars.containsKey(levelID)) {
                mLevelStars.remove(levelID);
            }

        } else {
            mLevelStars.put(levelID, stars);
        }
    }

    /**
     * Returns this SaveGame as bytes in the platform default charset.
     */
    public byte[] toBytes() {
        return toString().getBytes();
    }

    /**
     * Returns a String representation of this object. The resulting String can be passed to the String-based
     * SaveGame constructor to restore the SaveGame.
     */
    @Override
    public String toString() {
        JSONObject levelsJson = new JSONObject();
        try {
            for (String level : mLevelStars.keySet()) {
                levelsJson.put(level, mLevelStars.get(level));
            }

            JSONObject saveJson = new JSONObject();
            saveJson.put("version", SERIAL_VERSION);
            saveJson.put("levels", levelsJson);

            return saveJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }

    /**
     * Joins this save with the given other such that the result will contain the
     * maximum of the two for each level stars.
     *
     * @param other the other SaveGame
     * @return a new SaveGame
     */
    public SaveGame unionWith(SaveGame other) {
        SaveGame result = this.clone();

        for (String levelID : other.mLevelStars.keySet()) {
            int ourStars = result.getLevelStars(levelID);
            int theirStars = other.getLevelStars(levelID);
            if (theirStars > ourStars) {
                result.setLevelStars(levelID, theirStars);
            }
        }

        return result;
    }

    /**
     * Wipes out all level stars in this SaveGame,
     * as if it were a newly-minted zero save.
     */
    public void zero() {
        mLevelStars.clear();
    }

    /**
     * Makes a copy of this SaveGame as a new object.
     */
    @Override
    public SaveGame clone() {
        SaveGame result = new SaveGame();

        for (String levelID : mLevelStars.keySet()) {
            result.setLevelStars(levelID, this.getLevelStars(levelID));
        }

        return result;
    }

    /**
     * Replaces all level state in this object with the state found
     * in the given serialized string. This string should have come
     * directly from a previous call to toString.
     *
     * @param str the result of a previous call to toString
     */
    public void loadFromJson(String str) {
        zero();

        // We just assume that if the string is blank, we are loading a save from
        // the past where nothing had been saved.
        if (str == null || str.trim().equals("")) return;

        try {
            // We expect stringified-JSON
            JSONObject save = new JSONObject(str);

            String version = save.getString("version");

            if (!version.equals(SERIAL_VERSION)) {
                throw new RuntimeException("Unexpected loot format " + version);
            }

            JSONObject levels = save.getJSONObject("levels");
            Iterator<String> keys = levels.keys();

            while (keys.hasNext()) {
                String levelKey = keys.next();
                mLevelStars.put(levelKey, levels.getInt(levelKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,
                    "Save data has a syntax error: " + str, e);
            mLevelStars.clear();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new RuntimeException(
                    "Save data has an invalid number in it: " + str, e);
        }
    }

}
