/*
 * Pins the text that Utils gives for calendar dates, with and without zero padding, and for
 * durations in milliseconds or seconds, with or without an hours field.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void datesWithAndWithoutPadding() {
        // The deprecated Date constructor counts years from 1900 and months from 0, so (124, 2, 7)
        // is 7 March 2024.
        assertEquals("2024-3-7", Utils.dateFormat(new Date(124, 2, 7)));
        assertEquals("2024-03-07", Utils.dateFormat(new Date(124, 2, 7), true));
        assertEquals("2024-12-25", Utils.dateFormat(new Date(124, 11, 25), true));
    }

    @Test
    public void durationsWithAndWithoutHours() {
        // 3723999 ms is 1 h 2 min 3.999 s. The seconds show 04, so the fraction is not cut off.
        assertEquals("01:02:04", Utils.timeFormat(3723999));
        // A false second argument means seconds: 43205 s is 12 h 0 min 5 s. A false third argument
        // folds hours into minutes: 3723 s gives 62:03, and 9000 ms gives 00:09.
        assertEquals("12:00:05", Utils.timeFormat(43205, false));
        assertEquals("62:03", Utils.timeFormat(3723, false, false));
        assertEquals("00:09", Utils.timeFormat(9000, true, false));
    }
}
