package com.cyneza.android.dharus.tafsir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cyneza.android.dharus.DharusApplication;
import com.cyneza.android.dharus.PreferenceRepository;
import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Job 5: the daily ayah card of the prayer-times screen, from the bundled sample tafsir.db. */
@RunWith(RobolectricTestRunner.class)
public class DailyAyahTest {
    /** The sources of the sample ayahs, by _id. */
    static final String[] SOURCES = {null, "Al-Baqarah 2:286", "Ar-Ra'd 13:28", "Ash-Sharh 94:5"};
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private final PreferenceRepository prefs =
            ((DharusApplication) RuntimeEnvironment.getApplication()).getPreferenceRepository();

    /** Runs the main looper until the condition holds: Room loads on its own background thread. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 1000 rounds of 10 ms, about 10 seconds, before the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets any further loads and picks finish. */
    private static void settle() throws InterruptedException {
        // There is no condition to wait on, so this runs a fixed 30 rounds, about 300 ms.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the app and waits until the card shows the ayah that the preferences hold for today. */
    private MainActivity startShowingDailyAyah() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done only once today's pick is stored and the card shows its source. The id check comes
        // first so that SOURCES[0], which is null, is never read.
        runUntil(() -> System.currentTimeMillis() - prefs.getDailyAyahTimestamp() < ONE_DAY
                && prefs.getDailyAyahId() > 0
                && SOURCES[(int) prefs.getDailyAyahId()].equals(text(activity, R.id.ayah_source_text_view)));
        return activity;
    }

    /** A day has passed since the last pick (PreferenceRepository's key). */
    private static void nextDay() {
        // The key must match PreferenceRepository's. Setting it one millisecond past a day makes
        // the next start pick anew.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("com.cyneza.android.dharus.daily_ayah_timestamp",
                        System.currentTimeMillis() - ONE_DAY - 1).apply();
    }

    @Test
    public void prayerTimesScreenShowsAnAyahWithItsTranslationAndSource() throws Exception {
        MainActivity activity = startShowingDailyAyah();
        // Beside the source of the day's ayah (checked by startShowingDailyAyah): its Arabic text and translation
        assertTrue(text(activity, R.id.ayah_text_view).matches("[\\u0600-\\u06FF ]+"));
        // Starts with a capital and ends with a full stop, comma or exclamation mark.
        assertTrue(text(activity, R.id.ayah_translation_text_view).matches("[A-Z].+[.,!]"));
    }

    @Test
    public void theAyahIsKeptWithinADay() throws Exception {
        prefs.setDailyAyahId(2);
        MainActivity activity = startShowingDailyAyah();
        settle();
        assertEquals(2, prefs.getDailyAyahId());
        assertTrue(text(activity, R.id.ayah_translation_text_view).startsWith("Who have believed"));
        // The kept ayah is the only id among the latest ids.
        assertEquals(new HashSet<>(Arrays.asList(2L)), prefs.getLatestAyahIds());
    }

    @Test
    public void noAyahRepeatsUntilAllWereShownThenTheHistoryStartsAgain() throws Exception {
        Set<Long> shown = new HashSet<>();
        for (int day = 1; day <= 3; day++) {
            nextDay();
            startShowingDailyAyah();
            // add returns false on a repeat, so each day's ayah must be new.
            assertTrue(shown.add(prefs.getDailyAyahId()));
        }
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)), prefs.getOldAyahIds());

        nextDay();
        startShowingDailyAyah();
        // Once all three are shown, the history starts again from the new pick alone.
        assertEquals(new HashSet<>(Arrays.asList(prefs.getDailyAyahId())), prefs.getOldAyahIds());
    }
}
