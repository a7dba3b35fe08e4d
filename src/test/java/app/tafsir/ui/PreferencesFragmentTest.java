/*
 * Runs Robolectric tests that drive MainActivity's drawer into the settings screens, click
 * preferences, and check both the stored values and what the prayer-times screen shows. shown()
 * idles the main looper so pending fragment transactions and dialogs settle before each lookup.
 * open() clicks a nested screen entry and checks that the new fragment's root key matches. slide()
 * sets the seekbars of a time-slider dialog and confirms it.
 */
package app.tafsir.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.MaldivesTimesTest;
import com.cyneza.android.dharus.ui.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.dialogs.TimeSliderDialog;
import maldives.MaldivesTimes;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {
    /**
     * This prefix starts every preference key the tests read or click.
     */
    private static final String KEY = "com.cyneza.android.dharus.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity activity;

    @Before
    public void setUp() {
        // Fixes the default time zone, so the computed and displayed times do not depend on the
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Indian/Maldives"));
    }

    private Fragment shown() {
        // Committed fragment transactions and dialog shows run on the main looper, so it must be
        // idled first.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private PreferencesFragment open(String key) {
        ((PreferencesFragment) shown()).findPreference(key).performClick();
        PreferencesFragment screen = (PreferencesFragment) shown();
        assertEquals(key, screen.getPreferenceScreen().getKey());
        return screen;
    }

    private String fajrTime() {
        // The second child of the fajr row holds the time text.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.fajr_prayer_time)).getChildAt(1))
                .getText().toString();
    }

    @Test
    public void settingsFromTheDrawerSwitchPrayerTimesTo12HourAndChangeThePattern() {
        // The database and a saved location must be ready before the activity starts, so the
        // prayer-times screen has times to show.
        MaldivesTimesTest.runDatabaseExtraction();
        LocationPrefs.saveLocation(app, new MaldivesTimes(app).getLocation(1), false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The default format is 24-hour, e.g. "04:50".
        assertTrue(fajrTime(), fajrTime().matches("\\d\\d:\\d\\d"));

        drawer.performIdentifierAction(R.id.nav_settings, 0);
        open("pref_screen_key_notif");
        // Popping returns to the root settings screen, so the next open() can find its entry.
        activity.getSupportFragmentManager().popBackStack();
        open("pref_screen_key_dnd");
        activity.getSupportFragmentManager().popBackStack();
        PreferencesFragment general = open("pref_screen_key_general");
        general.findPreference(KEY + "prefs_time_format").performClick();
        general.findPreference(KEY + "prefs_prayer_times_background").performClick();
        shown();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        shown();
        assertEquals("5", prefs.getString(KEY + "prefs_prayer_times_background", null));

        // nav_prayer_times clears the back stack and shows the base screen again.
        drawer.performIdentifierAction(R.id.nav_prayer_times, 0);
        shown();
        // After the time-format click the format is 12-hour, e.g. "4:50 am".
        assertTrue(fajrTime(), fajrTime().matches("\\d{1,2}:\\d\\d [ap]m"));
        View header = activity.findViewById(R.id.header_background);
        assertEquals(R.drawable.pattern_paisley, shadowOf(header.getBackground()).getCreatedFromResId());
    }

    /** Sets the first seekbars of the shown TimeSliderDialog, presses Set and returns all the bars. */
    private List<SeekBar> slide(int... minutes) {
        shown();
        TimeSliderDialog fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimeSliderDialog) fragment = (TimeSliderDialog) f;
        }
        MaterialDialog dialog = (MaterialDialog) fragment.getDialog();
        ViewGroup grid = (ViewGroup) DialogCustomViewExtKt.getCustomView(dialog);
        List<SeekBar> bars = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof SeekBar) bars.add((SeekBar) grid.getChildAt(i));
        }
        // The bars must be set before Set is pressed, because the stored value is read when it is
        // pressed.
        for (int i = 0; i < minutes.length; i++) bars.get(i).setProgress(minutes[i]);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        shown();
        return bars;
    }

    @Test
    public void timeSlidersStoreTheChosenMinutes() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_settings, 0);
        PreferencesFragment notif = open("pref_screen_key_notif");

        notif.findPreference(KEY + "pre_prayer_times_nofity").performClick();
        // Five bars appear. Setting 10 minutes on the first stores 600000 ms, and the untouched
        // bars store 0.
        assertEquals(5, slide(10).size());
        assertEquals("[600000,0,0,0,0]", prefs.getString(KEY + "pre_prayer_times_nofity", null));

        notif.findPreference(KEY + "iqamah_times_nofity").performClick();
        List<SeekBar> bars = slide(20);
        // The untouched bars show 8 minutes, stored as 480000 ms, and the first stores 20 × 60000
        // = 1200000.
        assertEquals(8, bars.get(4).getProgress());
        assertEquals("[1200000,480000,480000,480000,480000]",
                     prefs.getString(KEY + "iqamah_times_nofity", null));

        activity.getSupportFragmentManager().popBackStack();
        PreferencesFragment dnd = open("pref_screen_key_dnd");
        // Before any change the summary shows 25 minutes.
        assertEquals("Turn off after 25 minutes",
                     dnd.findPreference(KEY + "prefs_dnd_duration").getSummary().toString());
        dnd.findPreference(KEY + "prefs_dnd_duration").performClick();
        assertEquals(1, slide(40).size()); // 5 to 60 minutes: 45
        // 45 minutes × 60000 gives 2700000 ms.
        assertEquals(2700000L, prefs.getLong(KEY + "prefs_dnd_duration", 0));
        assertEquals("Turn off after 45 minutes",
                     dnd.findPreference(KEY + "prefs_dnd_duration").getSummary().toString());
    }
}
