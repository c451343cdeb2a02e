package com.prinonex.server.scheduler;

import static org.junit.Assert.assertEquals;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleRecord;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScheduleCalculatorTest {

    private final ScheduleCalculator calculator = new ScheduleCalculator("1");

    @BeforeClass
    public static void offline() throws Exception {
        SMDResourceBundle.setInstance(new SMDResourceBundle(empty(), empty(), empty(), empty(), "en"));
        // the calculator's own offline mode: due ids are not written back to a repository
        ScheduleCalculator.main(new String[0]);
    }

    @AfterClass
    public static void online() throws Exception {
        // the offline flag is static: leave it off for server tests in the same JVM
        Field debugMode = ScheduleCalculator.class.getDeclaredField("debugMode");
        debugMode.setAccessible(true);
        debugMode.setBoolean(null, false);
    }

    private static InputStream[] empty() {
        return new InputStream[] { new ByteArrayInputStream(new byte[0]) };
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
    }

    private static ScheduleRecord record(String freq, Date lastRun) {
        ScheduleRecord rec = new ScheduleRecord();
        rec.setId(freq);
        rec.setRepeatFrequency(freq);
        rec.setRunOnWeekend(true);
        rec.setCreated(at(2026, 1, 1, 0, 0));
        rec.setLastRun(lastRun);
        return rec;
    }

    private List<String> due(ScheduleRecord rec, Date now) throws Exception {
        return calculator.filterDueIds(Collections.singletonList(rec), now);
    }

    @Test
    public void dailyIsDueAtTheNextDailyTime() throws Exception {
        ScheduleRecord rec = record("D", at(2026, 12, 9, 9, 0));
        rec.setDailyHour(9);
        assertEquals(Collections.emptyList(), due(rec, at(2026, 12, 10, 8, 59)));
        assertEquals(Arrays.asList("D"), due(rec, at(2026, 12, 10, 9, 0)));
    }

    @Test
    public void dailyWithoutWeekendMovesFridayRunToMonday() throws Exception {
        ScheduleRecord rec = record("D", at(2026, 12, 11, 9, 0)); // Friday
        rec.setDailyHour(9);
        rec.setRunOnWeekend(false);
        assertEquals(Collections.emptyList(), due(rec, at(2026, 12, 12, 10, 0))); // Saturday
        assertEquals(Collections.emptyList(), due(rec, at(2026, 12, 14, 8, 59))); // Monday
        assertEquals(Arrays.asList("D"), due(rec, at(2026, 12, 14, 9, 0)));
    }

    @Test
    public void hourlyAfterTheWindowWaitsForNextDayStart() throws Exception {
        ScheduleRecord rec = record("H", at(2026, 12, 9, 17, 15));
        rec.setHourlyMin(15);
        rec.setHourlyStart(9);
        rec.setHourlyEnd(17);
        assertEquals(Collections.emptyList(), due(rec, at(2026, 12, 10, 9, 14)));
        assertEquals(Arrays.asList("H"), due(rec, at(2026, 12, 10, 9, 15)));
    }

    @Test
    public void weeklyDayOneIsMonday() throws Exception {
        ScheduleRecord rec = record("W", at(2026, 12, 7, 9, 0)); // Monday
        rec.setWeeklyDay(1);
        rec.setWeeklyHour(9);
        assertEquals(Collections.emptyList(), due(rec, at(2026, 12, 13, 23, 59)));
        assertEquals(Arrays.asList("W"), due(rec, at(2026, 12, 14, 9, 0)));
    }

    @Test
    public void monthlyLastDayFollowsTheMonthLength() throws Exception {
        ScheduleRecord rec = record("M", at(2026, 1, 31, 9, 0));
        rec.setMonthlyDate(99);
        rec.setMonthlyHour(9);
        assertEquals(Collections.emptyList(), due(rec, at(2026, 2, 27, 9, 0)));
        assertEquals(Arrays.asList("M"), due(rec, at(2026, 2, 28, 9, 0)));
    }
}
