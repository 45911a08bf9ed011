/*
 * Checks MoreDates formatting, parsing, day bounds and elapsed-time text, changing the zone
 * property partway through to show that it is read on each call.
 */
package io.gitee.gzcltech.mvp.commons;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MoreDatesTest {

    @AfterEach
    void clearZone() {
        // Clears the zone property so later tests fall back to the system default zone.
        System.clearProperty(SystemSettings.KEY_ZONE_ID);
    }

    @Test
    void formatsParsesAndMeasuresInConfiguredZone() {
        System.setProperty(SystemSettings.KEY_ZONE_ID, "Asia/Shanghai");
        Date epoch = new Date(0);
        // Shanghai is UTC+8, so the epoch reads as 08:00 there.
        assertEquals("1970-01-01 08:00:00", MoreDates.format(epoch));
        assertEquals(epoch, MoreDates.parse("1970-01-01 08:00:00"));
        // a bare date is the start of that day in the zone
        assertEquals(new Date(-8 * 3600_000L), MoreDates.parse("1970-01-01"));
        assertEquals(new Date(-8 * 3600_000L), MoreDates.beginOfDay(epoch));
        // End of day is the next local midnight, 16:00 UTC, minus one millisecond.
        assertEquals(new Date(16 * 3600_000L - 1), MoreDates.endOfDay(epoch));

        System.setProperty(SystemSettings.KEY_ZONE_ID, "UTC");
        assertEquals("1970-01-01 00:00:00", MoreDates.format(epoch));

        // 3,661,001 ms is 1 hour, 1 minute, 1 second and 1 millisecond, added after one whole day.
        Date later = MoreDates.plusMillis(MoreDates.plusDays(epoch, 1), 3_661_001L);
        assertEquals(1, MoreDates.betweenDays(epoch, later));
        assertEquals("1天1小时1分1秒1毫秒", MoreDates.formatBetween(epoch, later));
        assertEquals("1天1小时", MoreDates.formatBetween(epoch, later, BetweenFormatter.Level.HOUR));
        assertEquals("0秒", MoreDates.formatBetween(999, BetweenFormatter.Level.SECOND));
    }
}
