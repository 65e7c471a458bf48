/*
 * Shifts dates by days or months and pins them to the start or end of their day, each through a
 * fresh Calendar in the default time zone. The passed Date is never changed. It also formats dates
 * as text.
 */
package kd.scm.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static Date getDateByOffsetDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /**
     * A negative amount moves back. If the day does not exist in the new month, Calendar clamps
     * it, so Jan 31 plus one month gives the last day of February.
     */
    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** The day at 00:00:00.000. */
    public static Date getFormatStartDate(Date date) {
        return atTime(date, 0, 0, 0, 0);
    }

    /** The day at 23:59:59.999. */
    public static Date getFormatEndDate(Date date) {
        return atTime(date, 23, 59, 59, 999);
    }

    /**
     * With 999 ms, the end of a day is its last millisecond, so the range from start to end covers
     * the whole day.
     */
    private static Date atTime(Date date, int hour, int minute, int second, int milli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, milli);
        return calendar.getTime();
    }

    public static String date2str(Date date, String format) {
        // A null date gives null. Each call builds its own formatter, so no formatter is shared
        // between threads.
        return date == null ? null : new SimpleDateFormat(format).format(date);
    }
}
