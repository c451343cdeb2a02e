package com.prinonex.server.servlet;

import com.prinonex.common.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Decides whether a cached report run is still valid: it must be younger than the report's retain
 * days (when set) and created after the last expiry point of its expire frequency (when set):
 * ED each day, EH each hour, EM each month, EW1..EW7 each Sunday..Saturday.
 */
public final class ReportCache {

    private static final long ONE_DAY = 1000L * 60 * 60 * 24;

    private ReportCache() {
    }

    public static boolean isCacheValid(double retainDays, String expireFrequency, Date created) {
        if (created == null || (retainDays <= 0 && Utils.checkNullEmpty(expireFrequency))) {
            return false;
        }
        if (retainDays > 0 && System.currentTimeMillis() - created.getTime() >= retainDays * ONE_DAY) {
            return false;
        }
        if (Utils.checkNullEmpty(expireFrequency)) {
            return true;
        }
        Calendar boundary = Calendar.getInstance();
        boundary.set(Calendar.MINUTE, 0);
        boundary.set(Calendar.SECOND, 0);
        boundary.set(Calendar.MILLISECOND, 0);
        if (!"EH".equals(expireFrequency)) {
            boundary.set(Calendar.HOUR_OF_DAY, 0);
        }
        if ("EM".equals(expireFrequency)) {
            boundary.set(Calendar.DAY_OF_MONTH, 1);
        } else if (expireFrequency.startsWith("EW")) {
            int day = Utils.getInt(expireFrequency.substring(2));
            while (boundary.get(Calendar.DAY_OF_WEEK) != day) {
                boundary.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return !created.before(boundary.getTime());
    }
}
