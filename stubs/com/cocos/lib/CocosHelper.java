package com.cocos.lib;

/**
 * Stand-in for the Cocos engine's helper. The stand-in has no game thread of its own, so a task
 * meant for it runs at once on the caller's thread.
 */
public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
