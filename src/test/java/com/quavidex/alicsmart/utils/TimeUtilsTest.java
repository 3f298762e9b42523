/*
 * `TimeUtils.formatTime` takes milliseconds and gives minutes:seconds. The fraction of a second is
 * dropped: 125430 ms is 125 s, which shows as 02:05, and 720000 ms shows as 12:00.
 */
package com.quavidex.alicsmart.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {

    @Test
    public void formatsPlayerTimesAsMinutesAndSeconds() {
        assertEquals("02:05", TimeUtils.formatTime(125430));
        assertEquals("00:00", TimeUtils.formatTime(0));
        assertEquals("00:09", TimeUtils.formatTime(9000));
        assertEquals("12:00", TimeUtils.formatTime(720000));
    }
}
