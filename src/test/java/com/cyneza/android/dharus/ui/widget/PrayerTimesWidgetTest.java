/*
 * Drives the home-screen prayer times widget through Robolectric's ShadowAppWidgetManager. A
 * widget is created from the provider's layout for the saved island, and its header date, location
 * and six time rows are checked. The theme preference is then set to "1" and the provider's
 * onUpdate is run again to check the other pair of colours. Last, a click on the header must start
 * MainActivity with the show-prayer-times action. assertTimes holds the row rules shared by both
 * themes.
 */
package com.cyneza.android.dharus.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.MaldivesTimesTest;
import com.cyneza.android.dharus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.TimeZone;

import app.util.CalendarUtils;
import maldives.MaldivesTimes;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesWidgetTest {
    /**
     * Row ids in Fajr-to-Isha order, each read through its parent row's visibility.
     */
    private static final int[] TIMES = {R.id.widget_fajr_time, R.id.widget_sunrise_time,
            R.id.widget_duhr_time, R.id.widget_asr_time, R.id.widget_maghrib_time, R.id.widget_isha_time};

    private final Application app = RuntimeEnvironment.getApplication();

    /** The shown rows hold times, the next one in the active colour, the rest in the inactive one. */
    private void assertTimes(View widget, int activeColor, int inactiveColor) {
        // The tomorrow label takes the place of a row, so when it is visible only five time rows
        // may be visible to reach six.
        int shown = widget.findViewById(R.id.widget_tomorrow_label).getVisibility() == View.VISIBLE ? 1 : 0;
        int highlighted = 0;
        for (int id : TIMES) {
            TextView time = widget.findViewById(id);
            // A row counts as shown by its parent's visibility, not by the time view's own.
            if (((View) time.getParent()).getVisibility() != View.VISIBLE) continue;
            shown++;
            // Times must be two-digit 24-hour values, such as "05:07"; "5:07" fails.
            assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
            int color = time.getCurrentTextColor();
            assertTrue(color == ContextCompat.getColor(app, activeColor)
                    || color == ContextCompat.getColor(app, inactiveColor));
            if (color == ContextCompat.getColor(app, activeColor)) highlighted++;
        }
        assertEquals(6, shown);
        assertEquals(1, highlighted);
    }

    @Test
    public void updateShowsTheDaysTimesInTheChosenThemeAndTheHeaderOpensPrayerTimes() {
        TimeZone.setDefault(TimeZone.getTimeZone("Indian/Maldives"));
        MaldivesTimesTest.runDatabaseExtraction();
        LocationPrefs.saveLocation(app, new MaldivesTimes(app).getLocation(1), false);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);

        // Header and rows are read straight after creation, so the provider must already have
        // filled them.
        int id = widgets.createWidget(PrayerTimesWidget.class, R.layout.widget_prayer_times);
        View widget = widgets.getViewFor(id);
        assertEquals(CalendarUtils.formatDate(System.currentTimeMillis(), "d MMM"),
                     ((TextView) widget.findViewById(R.id.widget_header_date)).getText().toString());
        assertEquals("Mal\u00e9",
                     ((TextView) widget.findViewById(R.id.widget_header_location)).getText().toString());
        assertTimes(widget, R.color.primary, R.color.material_light_secondary_text);

        // apply() updates the in-memory preferences at once, so onUpdate below already reads theme
        // "1".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("com.cyneza.android.dharus.prayer_times_widget_theme", "1").apply();
        // The provider is run again by hand and the view fetched anew, so the next checks read the
        // redrawn widget.
        widgets.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[]{id});
        widget = widgets.getViewFor(id);
        assertTimes(widget, R.color.primaryLight, R.color.material_dark_secondary_text);

        widget.findViewById(R.id.widget_header).performClick();
        // The header click's intent is recorded as the next started activity instead of being
        // launched.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("MainActivity.ACTION_SHOW_PRAYER_TIMES", started.getAction());
    }
}
