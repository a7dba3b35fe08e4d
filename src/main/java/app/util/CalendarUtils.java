/*
 * Static helpers that turn epoch milliseconds into calendar facts and boundaries, each using a
 * fresh Calendar in the default time zone and locale, so no calendar state is shared between
 * calls. Day boundaries, year checks, formatting and year replacement all read that calendar's
 * fields, then rebuild or compare millis.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class CalendarUtils {
    /**
     * True when date1 is strictly after a point one year before date0; dates after date0 pass too.
     * roll changes only the millisecond field without carrying, so ms 500 becomes 499, while ms 0
     * wraps to 999 within the same second.
     */
    public static boolean isWithinYear(long date0, long date1) {
        Calendar minusCalendar = Calendar.getInstance();
        minusCalendar.setTimeInMillis(date0);
        minusCalendar.setLenient(true);
        // add pins the day to the month's end, so a leap day minus one year lands on the last day
        // of February.
        minusCalendar.add(Calendar.YEAR, -1);
        minusCalendar.roll(Calendar.MILLISECOND, -1);
        return date1 > minusCalendar.getTimeInMillis();
    }

    public static boolean isDifferentYear(long date0, long date1) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date0);
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(date1);
        return year != calendar.get(Calendar.YEAR);
    }

    public static String formatDateTime(long timeMillis) {
        return formatDate(timeMillis, "HH:mm dd-MMM-yyyy");
    }

    /**
     * A new SimpleDateFormat is made per call, so no instance is shared; a malformed pattern
     * throws IllegalArgumentException.
     */
    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(timeMillis);
    }

    public static long endOfDay(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        calendar.set(year, month, day, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long startOfDay(long date) {
        return startOfDayOffset(date, 0);
    }

    public static long startOfDayOffset(long date, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.setLenient(true);
        // Lenient add carries across month and year ends, so an offset of 1 from a month's last
        // day gives the next month's first day.
        calendar.add(Calendar.DATE, dayOffset);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // The day starts at 00:00:01, one second after midnight, so startOfDay and endOfDay of one
        // ordinary day are 86398 seconds apart.
        calendar.set(year, month, day, 0, 0, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int getCalendarField(long date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar.get(field);
    }

    public static long endOfYear(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long date0, long date1) {
        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTimeInMillis(date0);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(date1);
        return isSameDayOf(calendar0, calendar1);
    }

    public static boolean isSameDayOf(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // ERA is compared too, so equal year numbers on either side of year 1 do not count as the
        // same day.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static long atYear1972(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // 1972 is a leap year, so a leap-day input keeps its day; withYear with a non-leap year
        // instead moves it to the first of March under the lenient calendar.
        calendar.set(Calendar.YEAR, 1972);
        return calendar.getTimeInMillis();
    }

    public static long withYear(long date, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.YEAR, year);
        return calendar.getTimeInMillis();
    }
}
