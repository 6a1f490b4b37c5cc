/*
 * Sets up process-wide state before any activity: it records whether the build is debuggable, then
 * starts Adjust, Firebase and ThinkingData, while config is fixed when the class loads.
 */
package com.cocos.game;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.cocos.game.analytics.AdjustManager;
import com.cocos.game.analytics.FirebaseManager;
import com.cocos.game.analytics.ThinkingData;
import com.cocos.game.config.GameConfig;
import com.cocos.game.config.GoogleConfig;

public class GameApplication extends Application {

    public static boolean isDebug = false;
    public static GameConfig config = new GoogleConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before AdjustManager.init, which picks sandbox or production from isDebug.
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AdjustManager.instance.init(this, config.getAdjustToken());
        FirebaseManager.instance.init(this);
        ThinkingData.instance.init(this);
    }
}
