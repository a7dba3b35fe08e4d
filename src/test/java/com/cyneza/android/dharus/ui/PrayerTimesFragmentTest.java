/*
 * Robolectric tests of the prayer times screen, run against the timetable database produced by the
 * extraction in MaldivesTimesTest. Before each test, setUp sets the JVM default time zone to
 * Indian/Maldives and runs the extraction. start builds and sets up MainActivity, then idles the
 * main looper. The first test reads today's and tomorrow's times from that same SQLite file and
 * adds the island's offset to build the expected texts, instead of fixing them in the test. The
 * other tests check the location dialog and its lasting choice, the time zone warning, and the
 * notification permission card.
 */
package com.cyneza.android.dharus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.MaldivesTimesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import maldives.MaldivesTimes;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesFragmentTest {
    /**
     * Rows are in Fajr-to-Isha order, the same order as the query's columns, so an index means the
     * same prayer in the query results, the shown mapping and the screen.
     */
    private static final int[] ROWS = {R.id.fajr_prayer_time, R.id.sunrise_prayer_time,
            R.id.dhuhr_prayer_time, R.id.asr_prayer_time, R.id.maghrib_prayer_time, R.id.isha_prayer_time};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The default zone is JVM-wide and the third test changes it to Tokyo, so it is set again
        // before every test.
        TimeZone.setDefault(TimeZone.getTimeZone("Indian/Maldives"));
        MaldivesTimesTest.runDatabaseExtraction();
    }

    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets work posted during startup finish before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void saveIsland(long id) {
        LocationPrefs.saveLocation(app, new MaldivesTimes(app).getLocation(id), false);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search: the view itself if it matches, else the first match among its
        // children in child order, else null. The loop test fails at once for a view that is not a
        // ViewGroup.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheSavedIslandsTimesWithTheNextHighlighted() {
        saveIsland(2); // HA. Dhidhdhoo: the northern timetable + 2 minutes
        // With this preference false, the screen is expected to show 12-hour am/pm times, in the
        // form the texts below are built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.cyneza.android.dharus.prefs_time_format", false).commit();
        // now is taken before the activity starts and decides which row is expected to be
        // highlighted.
        long now = System.currentTimeMillis();
        MainActivity activity = start().get();

        // Today's and tomorrow's rows of the shipped timetable, plus the island's 2 minutes
        List<String> texts = new ArrayList<>();
        List<Long> millis = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("prayertimesdb.sqlite").getPath(),
                                                        null, SQLiteDatabase.OPEN_READONLY);
        Calendar day = Calendar.getInstance();
        // Two days give twelve times: indices 0–5 are today's Fajr to Isha, 6–11 tomorrow's.
        for (int d = 0; d < 2; d++, day.add(Calendar.DATE, 1)) {
            Cursor cursor = db.rawQuery("SELECT fajr, sunrise, duhr, asr, maghrib, isha FROM times"
                    + " WHERE timetable = 1 AND month = ? AND day = ?", new String[]{
                    "" + (day.get(Calendar.MONTH) + 1), "" + day.get(Calendar.DAY_OF_MONTH)});
            cursor.moveToFirst();
            for (int i = 0; i < 6; i++) {
                // Each column holds minutes after midnight. For example, 1095 + 2 = 1097 is hour
                // 18, minute 17, and (18 + 11) % 12 + 1 = 6, giving "6:17 pm"; minutes 0–59 come
                // out as hour 12 with "am".
                int m = cursor.getInt(i) + 2;
                texts.add(String.format(Locale.US, "%d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "am" : "pm"));
                // The clone lets this time be changed without moving day, which the outer loop
                // still advances.
                Calendar time = (Calendar) day.clone();
                time.set(Calendar.HOUR_OF_DAY, m / 60);
                time.set(Calendar.MINUTE, m % 60);
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);
                millis.add(time.getTimeInMillis());
            }
            cursor.close();
        }
        db.close();
        // next is the index of the first time not earlier than now; between today's Asr and
        // Maghrib, for example, it is 4.
        int next = 0;
        while (millis.get(next) < now) next++;
        // After Isha the rows roll on: Asr, Maghrib, Isha, "Tomorrow", Fajr, Sunrise
        int[] shown = next > 5 ? new int[]{3, 4, 5, -1, 6, 7} : new int[]{0, 1, 2, 3, 4, 5};

        assertEquals("Prayer times for HA. Dhidhdhoo", text(activity.findViewById(R.id.prayer_times_location_text)));
        // Child 0 of the switcher is expected once an island is saved.
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertEquals(View.GONE, activity.findViewById(R.id.timezone_error_card).getVisibility());
        int primary = ContextCompat.getColor(app, R.color.primary);
        for (int row = 0; row < 6; row++) {
            ViewGroup group = activity.findViewById(ROWS[row]);
            if (shown[row] == -1) {
                // The label row is checked only by its first child's text.
                assertEquals(app.getString(R.string.tomorrow), text(group.getChildAt(0)));
                continue;
            }
            assertEquals(texts.get(shown[row]), text(group.getChildAt(1)));
            // Only the row holding index next has the primary colour; every other shown time must
            // differ from it.
            assertEquals(shown[row] == next, ((TextView) group.getChildAt(1)).getCurrentTextColor() == primary);
        }
    }

    @Test
    public void setLocationListsTheAtollsAndKeepsTheChosenIsland() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // With no island saved, the status asks the user to choose a location.
        assertEquals(app.getString(R.string.select_location_text), text(activity.findViewById(R.id.database_status)));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(2001, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LocationDialogFragment");
        // The dialog's views are not in the activity's hierarchy, so the list is found from the
        // dialog window's decor view.
        ExpandableListView list = find(dialog.getDialog().getWindow().getDecorView(), ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Three atolls are listed; group 1, Haa Alifu, holds two islands.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Haa Alifu (HA)", adapter.getGroup(1));
        assertEquals(2, adapter.getChildrenCount(1));
        list.expandGroup(1);
        // After group 1 is expanded, flat position 2 is its first child, after the two group
        // headers, as long as group 0 stays collapsed; the passed View is a throwaway.
        list.performItemClick(new View(activity), 2, adapter.getChildId(1, 0)); // Dhidhdhoo
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Prayer times for HA. Dhidhdhoo", text(activity.findViewById(R.id.prayer_times_location_text)));
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.view_switcher)).getDisplayedChild());
        controller.pause().stop().destroy();
        // The activity is destroyed and a new one started, so the island shown now must come from
        // saved state, not from the old activity.
        assertEquals("Prayer times for HA. Dhidhdhoo",
                     text(start().get().findViewById(R.id.prayer_times_location_text)));
    }

    @Test
    public void warnsOfAnotherTimeZoneAndAsksForTheNotificationPermission() {
        // This overrides setUp's zone before the activity starts, so the screen sees a zone other
        // than the Maldives.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        saveIsland(1);
        MainActivity activity = start().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.timezone_error_card).getVisibility());
        assertTrue(text(activity.findViewById(R.id.timezone_error_message)).contains("incorrect for Mal\u00e9"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notif_perm_card).getVisibility());
        activity.findViewById(R.id.notif_perm_btn).performClick();
        // Robolectric records the permissions passed to the activity's last permission request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                     shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
