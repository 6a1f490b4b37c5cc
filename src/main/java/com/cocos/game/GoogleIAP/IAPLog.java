/*
 * Passes debug and error messages straight to android.util.Log under the given tag.
 */
package com.cocos.game.GoogleIAP;

import android.util.Log;

public class IAPLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
