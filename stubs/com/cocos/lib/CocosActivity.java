package com.cocos.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's activity: a plain Activity that the game would render in. The
 * engine itself is not rebuilt here.
 */
public class CocosActivity extends Activity {
}
