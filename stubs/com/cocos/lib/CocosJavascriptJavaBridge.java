package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's Java-to-JavaScript bridge. There is no script engine here: the
 * script text is logged under the tag "CocosJavascriptJavaBridge", so a run shows what reached the
 * game.
 */
public class CocosJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("CocosJavascriptJavaBridge", value);
    }
}
