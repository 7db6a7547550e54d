/*
 * Computes the first and last instant of a date's year in the default time zone.
 */
package kd.wtc.wtbs.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date bounds.
 */
public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /**
     * January 1st of the date's year, 00:00:00.000.
     */
    public static Date getBeginDayOfYear(Date date) {
        return dayOfYear(date, Calendar.JANUARY, 1).getTime();
    }

    /**
     * December 31st of the date's year, 23:59:59.999.
     */
    public static Date getEndDayOfYear(Date date) {
        Calendar calendar = dayOfYear(date, Calendar.DECEMBER, 31);
        // Dec 31 00:00 plus one day is Jan 1 of the next year; minus one millisecond gives Dec 31
        // 23:59:59.999.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * Keeps the date's year and replaces month, day and time with midnight of the given day.
     */
    private static Calendar dayOfYear(Date date, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), month, day, 0, 0, 0);
        // The six-argument set leaves milliseconds untouched, so they are cleared separately.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
