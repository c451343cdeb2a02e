package com.prinonex.server.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Validity of a cached report run by retain days and expire frequency.
 */
public class ReportCacheTest {

    private static Date hoursAgo(int hours) {
        return new Date(System.currentTimeMillis() - hours * 60L * 60L * 1000L);
    }

    @Test
    public void runIsValidWithinItsRetainDays() {
        assertTrue(ReportCache.isCacheValid(2, null, hoursAgo(1)));
    }

    @Test
    public void runExpiresAfterItsRetainDays() {
        assertFalse(ReportCache.isCacheValid(1, null, hoursAgo(25)));
    }

    @Test
    public void runWithoutRetainDaysOrFrequencyIsNeverValid() {
        assertFalse(ReportCache.isCacheValid(0, "", new Date()));
    }

    @Test
    public void dailyFrequencyExpiresRunsOfEarlierDays() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        assertFalse(ReportCache.isCacheValid(0, "ED", yesterday.getTime()));
        assertTrue(ReportCache.isCacheValid(0, "ED", new Date()));
    }

    @Test
    public void weeklyFrequencyExpiresAtTheLastGivenWeekday() {
        Calendar today = Calendar.getInstance();
        String todayCode = "EW" + today.get(Calendar.DAY_OF_WEEK);
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);

        assertTrue(ReportCache.isCacheValid(0, todayCode, new Date()));
        assertFalse(ReportCache.isCacheValid(0, todayCode, lastWeek.getTime()));
    }
}
