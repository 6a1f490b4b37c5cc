package com.cocos.game;

import org.robolectric.shadows.ShadowLog;

/**
 * Reads what the code and the stand-ins logged under a tag.
 */
public class TestLogs {

    public static String text(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
