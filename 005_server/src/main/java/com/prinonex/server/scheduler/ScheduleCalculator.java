package com.prinonex.server.scheduler;

import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Decides which schedule records are due at a given time, one rule per repeat frequency. A record
 * is due when the given time is at or after its computed next run.
 */
public class ScheduleCalculator {

    private static boolean debugMode = false;

    private String serverId;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM HH:mm");    // Date format for log messages
    private ScheduleRecordLoader service;

    public ScheduleCalculator(String serverId) {
        this.serverId = serverId;
        this.service = new ScheduleRecordLoader(serverId);
    }

    public void reload(ConfigReloadEvent event) throws ServerException {
        service.onConfigReload(event);
    }

    /**
     * Get all job ids that need to execute as of the current time.
     * @throws SQLException
     */
    public List<String> getDueScheduleIdsNow() throws SQLException {
        List<ScheduleRecord> list = service.load();
        return filterDueIds(list, new Date());
    }

    /**
     * Filter the list of input records whose job needs to be executed now.
     * @param list of ScheduleRecord
     * @param now the time to compare with the next execution time of each record.
     * @return List of IDs of records (jobs) that need to execute by the "now" time.
     * @throws SQLException
     */
    public List<String> filterDueIds(List<ScheduleRecord> list, Date now) throws SQLException {
        ScheduleRecord elem;
        List<String> execList = new ArrayList<String>();
        logTestMessage("Total Records: " + list.size());

        for(int iCount = 0; iCount < list.size(); iCount++) {
            boolean blnAdd = false;
            GregorianCalendar nowCal = toCalendar(now);
            elem = list.get(iCount);

            String freq = elem.getRepeatFrequency();
            // A null frequency throws; unknown codes are never due.
            if (freq.equals("O"))
                blnAdd = isOneTimeDue(nowCal, elem);
            else if (freq.equals("I"))
                blnAdd = isMinutelyDue(nowCal, elem);
            else if (freq.equals("H"))
                blnAdd = isHourlyDue(nowCal, elem);
            else if (freq.equals("D"))
                blnAdd = isDailyDue(nowCal, elem);
            else if (freq.equals("W"))
                blnAdd = isWeeklyDue(nowCal, elem);
            else if (freq.equals("M"))
                blnAdd = isMonthlyDue(nowCal, elem);

            if (blnAdd)
                execList.add(elem.getId());
        }

        // Due ids are passed to deleteItems, even when the list is empty. Debug mode skips this so
        // test runs change nothing.
        if (!debugMode) {
            ServerManager.getInstance().getEnvironment(serverId).getDaoFactory().getSchedulerDAO().deleteItems(execList);
        }
        return execList;
    }

    private static boolean isOneTimeDue(GregorianCalendar nowCal, ScheduleRecord elem) {
        // This is a one-time schedule, only execute one time.
        GregorianCalendar resultCal = toCalendar(elem.getOnetimeTime());
        boolean result = !nowCal.before(resultCal);
        logDecision(elem, resultCal, result);
        return result;
    }

    private static boolean isMinutelyDue(GregorianCalendar nowCal, ScheduleRecord elem) {
        // Weekday-only schedules are never due on Saturday or Sunday. Weekly and monthly schedules
        // do not apply this check.
        if (!isAllowedDay(elem, nowCal)) return false;

        // Next run is the last run plus interval minutes, e.g. 10:50 + 15 = 11:05. A never-run
        // schedule is due at its last run time.
        GregorianCalendar resultCal = toCalendar(elem.getLastRun());
        if (!isNeverRun(elem))
            resultCal.add(Calendar.MINUTE, elem.getInterval());     // Add [m] minute(s)

        clampToHourlyWindow(elem, resultCal, "I");

        // If not run on weekend, ensure that it only runs on Monday - Friday
        if (!elem.isRunOnWeekend()) {
            int day = resultCal.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
                if (day == Calendar.SATURDAY) {
                    // Saturday +2 and Sunday +1 both land on Monday. The hour is reset to 0 so the
                    // window clamp moves it to the window start.
                    resultCal.add(Calendar.DAY_OF_MONTH, 2);
                } else if (day == Calendar.SUNDAY) {
                    resultCal.add(Calendar.DAY_OF_MONTH, 1);
                }
                resultCal.set(Calendar.HOUR_OF_DAY, 0);
                clampToHourlyWindow(elem, resultCal, "I");
            }
        }
        boolean result = !nowCal.before(resultCal);
        logDecision(elem, resultCal, result);
        return result;
    }

    private static boolean isHourlyDue(GregorianCalendar nowCal, ScheduleRecord elem) {
        if (!isAllowedDay(elem, nowCal)) return false;

        GregorianCalendar resultCal = toCalendar(elem.getLastRun());
        // Minute first: at or past hourlyMin rolls one hour, so adding interval-1 makes up the
        // gap. E.g. last 10:20, min 15, interval 2 → 11:15 → 12:15.
        setFieldAtLeast(resultCal, Calendar.MINUTE, Calendar.HOUR_OF_DAY, elem.getHourlyMin());
        if (!isNeverRun(elem))
            resultCal.add(Calendar.HOUR_OF_DAY, elem.getInterval() - 1);

        clampToHourlyWindow(elem, resultCal, "H");

        // If not run on weekend, ensure that it only runs on Monday - Friday
        if (!elem.isRunOnWeekend()) {
            int day = resultCal.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
                if (day == Calendar.SATURDAY) {
                    resultCal.add(Calendar.DAY_OF_MONTH, 2);
                } else if (day == Calendar.SUNDAY) {
                    resultCal.add(Calendar.DAY_OF_MONTH, 1);
                }
                resultCal.set(Calendar.HOUR_OF_DAY, 0);
                clampToHourlyWindow(elem, resultCal, "H");
            }
        }
        boolean result = !nowCal.before(resultCal);
        logDecision(elem, resultCal, result);
        return result;
    }

    private static void clampToHourlyWindow(ScheduleRecord elem, GregorianCalendar resultCal, String freq) {
        // An end of 0 is rewritten to 24 on the record itself. Hours equal to the end still pass,
        // e.g. 21:40 with end 21.
        if (elem.getHourlyStart() <= elem.getHourlyEnd()) {
            // For a normal day, e.g. 9-21,
            // do not execute before 9:00.  do not execute after 21:59:59
            if (elem.getHourlyEnd() == 0)
                elem.setHourlyEnd(24);

            if (resultCal.get(Calendar.HOUR_OF_DAY) < elem.getHourlyStart()) {
                // Current 3am, but need to run at 9am
                resultCal.set(Calendar.HOUR_OF_DAY, elem.getHourlyStart());
                clearMinutesIfMinutely(resultCal, freq);
            } else if (resultCal.get(Calendar.HOUR_OF_DAY) > elem.getHourlyEnd()) {
                // Current time is 22pm and needs to run at 9am of tomorrow
                // (because the last time it needs to run is 9pm).
                resultCal.add(Calendar.DAY_OF_MONTH, 1);
                resultCal.set(Calendar.HOUR_OF_DAY, elem.getHourlyStart());
                clearMinutesIfMinutely(resultCal, freq);
            }
        } else {
            // For an overnight hourly schedule, e.g. 23pm - 5am
            // do not execute between 5:59:59 and 23:00
            if (resultCal.get(Calendar.HOUR_OF_DAY) > elem.getHourlyEnd() &&
                    resultCal.get(Calendar.HOUR_OF_DAY) < elem.getHourlyStart()) {
                // Current 10am, but need to run from 11pm to 5am (overnight)
                resultCal.set(Calendar.HOUR_OF_DAY, elem.getHourlyStart());
                clearMinutesIfMinutely(resultCal, freq);
            }
        }
    }

    private static void clearMinutesIfMinutely(GregorianCalendar resultCal, String freq) {
        // Only minutely schedules restart at minute 0; hourly ones keep hourlyMin.
        if ("I".equals(freq))
            resultCal.set(Calendar.MINUTE, 0);
    }

    private static boolean isDailyDue(GregorianCalendar nowCal, ScheduleRecord elem) {
        if (!isAllowedDay(elem, nowCal)) return false;

        GregorianCalendar resultCal = toCalendar(elem.getLastRun());
        // E.g. last run Mon 09:30, time 9:30, interval 1: minute equal → 10:30; hour past 9 → Tue
        // 09:30.
        setFieldAtLeast(resultCal, Calendar.MINUTE, Calendar.HOUR_OF_DAY, elem.getDailyMin());
        setFieldAtLeast(resultCal, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, elem.getDailyHour());
        if (!isNeverRun(elem))
            resultCal.add(Calendar.DAY_OF_MONTH, elem.getInterval() - 1);

        // If not run on weekend, move a weekend date forward (at least to Monday)
        if (!elem.isRunOnWeekend()) {
            int day = resultCal.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY) {
                // A weekend date is pushed at least to Monday, or by the interval if that is
                // larger.
                resultCal.add(Calendar.DAY_OF_MONTH, Math.max(2, elem.getInterval()));
            } else if (day == Calendar.SUNDAY) {
                resultCal.add(Calendar.DAY_OF_MONTH, Math.max(1, elem.getInterval()));
            }
        }
        boolean result = !nowCal.before(resultCal);
        logDecision(elem, resultCal, result);
        return result;
    }

    private static boolean isWeeklyDue(GregorianCalendar nowCal, ScheduleRecord elem) {
        GregorianCalendar resultCal = toCalendar(elem.getLastRun());
        setFieldAtLeast(resultCal, Calendar.MINUTE, Calendar.HOUR_OF_DAY, elem.getWeeklyMin());
        setFieldAtLeast(resultCal, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, elem.getWeeklyHour());
        // Maps 0..6 to Calendar SUNDAY..SATURDAY; 7 also maps to Sunday. The roll uses
        // Sunday-based weeks set in toCalendar.
        setFieldAtLeast(resultCal, Calendar.DAY_OF_WEEK, Calendar.WEEK_OF_YEAR, (elem.getWeeklyDay()
                % 7 + 1)); // +1 because calendar days of week start from 1
        if (!isNeverRun(elem))
            resultCal.add(Calendar.WEEK_OF_YEAR, elem.getInterval() - 1);

        boolean result = !nowCal.before(resultCal);
        logDecision(elem, resultCal, result);
        return result;
    }

    private static boolean isMonthlyDue(GregorianCalendar nowCal, ScheduleRecord elem) {
        GregorianCalendar resultCal = toCalendar(elem.getLastRun());

        setFieldAtLeast(resultCal, Calendar.MINUTE, Calendar.HOUR_OF_DAY, elem.getMonthlyMin());
        setFieldAtLeast(resultCal, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, elem.getMonthlyHour());

        // Monthly date setting; 99 means the last day of month, e.g. 31 for Jan, 28/29 for Feb
        int date = elem.getMonthlyDate();
        boolean isLastDayOfMonth = date == 99;
        if (isLastDayOfMonth)
            date = resultCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        setFieldAtLeast(resultCal, Calendar.DAY_OF_MONTH, Calendar.MONTH, date);
        if (!isNeverRun(elem))
            resultCal.add(Calendar.MONTH, elem.getInterval() - 1);
        // Re-applied after the month add, e.g. Feb 28 + 1 month = Mar 28, reset to Mar 31.
        if (isLastDayOfMonth)
            resultCal.set(Calendar.DAY_OF_MONTH, resultCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        boolean result = !nowCal.before(resultCal);
        logDecision(elem, resultCal, result);
        return result;
    }

    private static boolean isNeverRun(ScheduleRecord elem) {
        // A last run equal to the creation time counts as never run, so the interval is not added.
        return elem.getLastRun() == null || elem.getLastRun().equals(elem.getCreated());
    }

    private static boolean isAllowedDay(ScheduleRecord elem, GregorianCalendar nowCal) {
        if (!elem.isRunOnWeekend() && (nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            return false;
        }
        return true;
    }

    private static GregorianCalendar toCalendar(Date date) {
        GregorianCalendar ret = new GregorianCalendar();
        // Weeks start on Sunday whatever the default locale, keeping WEEK_OF_YEAR rolls in step
        // with DAY_OF_WEEK.
        ret.setFirstDayOfWeek(Calendar.SUNDAY);
        ret.setTime(date);
        return ret;
    }

    /**
     * Sets the given field to targetValue. If the field's current value is greater than targetValue
     * (or equal to it, for the minute field), the next larger field (toRoll) is increased by one,
     * e.g. 1st July with a target day of month of 1 in June -> 1st July -> next month.
     */
    private static void setFieldAtLeast(GregorianCalendar cal, int field, int toRoll, int targetValue) {
        if (cal.get(field) < targetValue) {
            cal.set(field, targetValue);
        } else if (cal.get(field) == targetValue) {
            if (field == Calendar.MINUTE) {
                cal.set(field, targetValue);
                cal.add(toRoll, 1);
            } else {
                cal.set(field, targetValue);
            }
        } else {
            // Current value is past the target: set it and roll the larger field forward.
            cal.set(field, targetValue);
            cal.add(toRoll, 1);
        }
    }

    public ScheduleRecordLoader getService() {
        return service;
    }

    public static void logDecision(ScheduleRecord elem, GregorianCalendar resultCal, boolean result) {
        logTestMessage((String.valueOf(result).toUpperCase()) + "\t" + elem
                + "\tLast:" + dateFormat.format(elem.getLastRun())
                + " Next:" + dateFormat.format(resultCal.getTime()));
    }

    public static void logDebugMessage(String msg) {
        if (debugMode) {
            Utils.logInfo(msg);
        } else {
            LogManager.logDebug(msg);
        }
    }

    public static void logTestMessage(String msg) {
        if (debugMode) {
            Utils.logInfo(msg);
        } else {
            LogManager.logTest(msg);
        }
    }

    public static void main(String args[]) throws Exception {
        // Debug mode routes logs through Utils.logInfo and skips deletion of due ids.
        debugMode = true;
        Class.forName("oracle.jdbc.driver.OracleDriver");
        initialize();
    }

    private static void initialize() throws SQLException, ParseException {
    }
}
