/*
 * Tests CalendarUtils' one-year window and end-of-year result, and ViewUtils.shouldMigrate, which
 * answers true for a key and code only until it has been asked with that same code. The migration
 * answer depends on state kept between calls on the same context.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Builds local midnight of a date, taking a 1-based month and passing Calendar its 0-based
     * month, so at(2024, 6, 1) is 1 June 2024 at 00:00 in the default time zone.
     */
    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day and milliseconds, so equal dates always give equal
        // values.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void yearBounds() {
        // within the year before the first date
        assertTrue(CalendarUtils.isWithinYear(at(2024, 6, 1), at(2023, 12, 1)));
        // January 2023 lies more than a year before 1 June 2024, so it falls outside the window
        // that December 2023 is inside.
        assertFalse(CalendarUtils.isWithinYear(at(2024, 6, 1), at(2023, 1, 1)));

        long end = CalendarUtils.endOfYear(at(2024, 6, 1));
        assertEquals(2024, CalendarUtils.getCalendarField(end, Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, CalendarUtils.getCalendarField(end, Calendar.MONTH));
        assertEquals(31, CalendarUtils.getCalendarField(end, Calendar.DATE));
    }

    @Test
    public void aMigrationRunsOnceForItsCode() {
        Context context = RuntimeEnvironment.getApplication();
        // The first ask for code 30 is due, a repeat with the same code is not, and a higher code
        // 31 counts as a new migration.
        assertTrue(ViewUtils.shouldMigrate(context, "PREF_KEY_UPGRADE_TO_VERSION", 30));
        assertFalse(ViewUtils.shouldMigrate(context, "PREF_KEY_UPGRADE_TO_VERSION", 30));
        assertTrue(ViewUtils.shouldMigrate(context, "PREF_KEY_UPGRADE_TO_VERSION", 31));
    }
}
