/*
 * Checks MainActivity's navigation under Robolectric: the first screen, the drawer's lectures and
 * settings entries, back and up returning to prayer times, a show-prayer-times intent clearing the
 * back stack, and service unbinding when an island is chosen during a database update. JUnit makes
 * a new instance for each test, so every test gets its own activity, already taken through setup()
 * by the field initialisers. shownFragment idles the main looper before it reads the fragment
 * container, so the check sees the result of the last navigation step.
 */
package com.cyneza.android.dharus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.MaldivesTimesTest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.tafsir.ui.DharusListFragment;
import app.tafsir.ui.PreferencesFragment;
import maldives.MaldivesTimes;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so each test begins on a
     * visible, running activity.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private Fragment shownFragment() {
        // Idling runs pending fragment transactions and posted work, so the container shows the
        // fragment of the last navigation.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void selectDrawerItem(int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // With flags 0 the menu handles the item as if it were tapped, without opening the drawer
        // first.
        navigationView.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void startsOnPrayerTimesAndTheDrawerLeadsToLecturesAndSettings() {
        assertTrue(shownFragment() instanceof PrayerTimesFragment);
        // The bundled database is still being unpacked by the service started at app start
        TextView status = activity.findViewById(R.id.database_status);
        assertEquals(activity.getString(R.string.updating_database_text), status.getText().toString());
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertTrue(navigationView.getMenu().findItem(R.id.nav_prayer_times).isChecked());

        selectDrawerItem(R.id.nav_lectures);
        Fragment lectures = shownFragment();
        assertTrue(lectures instanceof DharusListFragment);
        assertTrue(navigationView.getMenu().findItem(R.id.nav_lectures).isChecked());
        // The notice is taken by its place in the fragment's root view, the third child, so
        // reordering that layout breaks this cast or the text check.
        TextView notice = (TextView) ((android.view.ViewGroup) lectures.requireView()).getChildAt(2);
        assertEquals(activity.getString(R.string.dharus_discontinue_notice), notice.getText().toString());
        assertEquals(activity.getString(R.string.nav_drawer_lectures),
                ((Toolbar) lectures.requireView().findViewById(R.id.toolbar)).getTitle().toString());

        // Back returns to prayer times
        activity.onBackPressed();
        assertTrue(shownFragment() instanceof PrayerTimesFragment);

        // The up arrow of settings returns to prayer times too
        selectDrawerItem(R.id.nav_settings);
        assertTrue(shownFragment() instanceof PreferencesFragment);
        // clickMenuItem returns whether the activity handled the item; android.R.id.home is the
        // toolbar's up arrow.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(shownFragment() instanceof PrayerTimesFragment);
    }

    @Test
    public void anIslandChosenWhileTheDatabaseUpdatesLeavesOneUnbind() {
        assertTrue(shownFragment() instanceof PrayerTimesFragment); // bound to the running update
        // The extraction runs before the island is read through MaldivesTimes and passed to
        // onLocationSelected.
        MaldivesTimesTest.runDatabaseExtraction();
        activity.onLocationSelected(new MaldivesTimes(activity).getLocation(1));
        // today's times are current on resume, so it does not bind again
        controller.pause().resume().pause();
        // Every unbind across both pauses is counted, so a second bind on resume would make this
        // two.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void showPrayerTimesActionFromANotificationOrTheWidgetReturnsToPrayerTimes() {
        selectDrawerItem(R.id.nav_settings);
        assertTrue(shownFragment() instanceof PreferencesFragment);

        // newIntent hands the intent to the running activity, as a single-top launch from a
        // notification or the widget does; the action string must match exactly.
        controller.newIntent(new Intent("MainActivity.ACTION_SHOW_PRAYER_TIMES")
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertTrue(shownFragment() instanceof PrayerTimesFragment);
        // With no back stack entries, settings was replaced, not kept under prayer times.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
