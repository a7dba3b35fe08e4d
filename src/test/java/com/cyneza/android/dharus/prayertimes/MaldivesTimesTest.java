/*
 * Tests the bundled prayer-time database and the times read from it. App start leaves a gzipped
 * copy in the cache and queues DatabaseExtractionService; running that service installs the SQLite
 * database, removes the copy and clears MaldivesTimes' unavailable and updating flags, while a
 * cut-off copy leaves no database so the next start extracts again. The other tests read Malé's
 * and several islands' times across a year end, around 29 February and with per-island minute
 * adjustments. runDatabaseExtraction is shared with AlarmSchedulerTest and must run before any
 * MaldivesTimes query.
 */
package com.cyneza.android.dharus.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyneza.android.dharus.prayertimes.database.DatabaseExtractionService;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;
import com.cyneza.android.dharus.prayertimes.model.Time;
import com.cyneza.android.dharus.prayertimes.model.TimeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import maldives.MaldivesTimes;

@RunWith(RobolectricTestRunner.class)
public class MaldivesTimesTest {
    /**
     * The six time types in their daily order.
     */
    private static final List<TimeType> SIX = Arrays.asList(TimeType.FAJR, TimeType.SUNRISE,
            TimeType.DUHR, TimeType.ASR, TimeType.MAGHRIB, TimeType.ISHA);

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the DatabaseExtractionService that the app start (DharusApplication) started. */
    public static void runDatabaseExtraction() {
        Intent intent;
        do {
            // Other services started before the extraction service are popped and passed over
            // until its intent is found.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DatabaseExtractionService.class.getName().equals(intent.getComponent().getClassName()));
        // Runs the queued extraction synchronously and then destroys the service.
        Robolectric.buildIntentService(DatabaseExtractionService.class, intent)
                .create().handleIntent().destroy();
    }

    @Before
    public void setUp() {
        // Pins the zone so at() gives the Maldives local times the timetable is checked against.
        TimeZone.setDefault(TimeZone.getTimeZone("Indian/Maldives"));
    }

    /**
     * Like UtilsTest's helper but with hour and minute; the month is 1-based.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private List<Time> times(long locationId, long start, long end, List<TimeType> types) {
        MaldivesTimes maldivesTimes = new MaldivesTimes(app);
        // The location comes from the same MaldivesTimes instance that reads the times.
        return maldivesTimes.getTimesBetween(start, end, maldivesTimes.getLocation(locationId), types);
    }

    @Test
    public void appStartInstallsTheBundledDatabase() throws Exception {
        // A no-op connection: only bindService's boolean result is checked.
        ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) { }
            @Override public void onServiceDisconnected(ComponentName name) { }
        };
        File gz = new File(app.getCacheDir(), "prayertimesdb/prayertimesdb.sqlite.gzip");
        assertTrue(gz.exists());
        // Before extraction the database is unavailable and updating, and bindService returns
        // true; after extraction all three become false.
        assertTrue(MaldivesTimes.isUnavailable());
        assertTrue(MaldivesTimes.isUpdatingDatabase());
        assertTrue(MaldivesTimes.bindService(app, connection));

        runDatabaseExtraction();

        // Extraction removes the whole prayertimesdb cache folder once the database is written.
        assertFalse(gz.getParentFile().exists());
        assertTrue(app.getDatabasePath("prayertimesdb.sqlite").exists());
        assertFalse(MaldivesTimes.isUnavailable());
        assertFalse(MaldivesTimes.isUpdatingDatabase());
        assertFalse(MaldivesTimes.bindService(app, connection));
        assertEquals(Arrays.asList("Capital", "Haa Alifu (HA)", "Addu (S)"),
                     new ArrayList<>(LocationPrefs.loadMaldivesLocations(app).keySet()));
        assertEquals("Mal\u00e9", new MaldivesTimes(app).getLocation(1).getName());

        // an extraction that fails (here on a cut-off copy) leaves no database, so the next start extracts again
        File db = app.getDatabasePath("prayertimesdb.sqlite");
        db.delete();
        shadowOf(app).clearStartedServices(); // Robolectric counts the binding above as a start
        // With the database deleted, a new MaldivesTimes writes the gzip copy again and queues
        // another extraction, which runDatabaseExtraction below picks up.
        new MaldivesTimes(app);
        // Keeping only the first 1000 bytes of the copy makes this extraction fail.
        Files.write(gz.toPath(), Arrays.copyOf(Files.readAllBytes(gz.toPath()), 1000));
        runDatabaseExtraction();
        assertFalse(db.exists());
        assertFalse(MaldivesTimes.isUpdatingDatabase());
        // Another new instance queues extraction from a full copy, which now succeeds.
        new MaldivesTimes(app);
        runDatabaseExtraction();
        assertTrue(db.exists());
    }

    @Test
    public void timesRunOnFromDecember31ToJanuary1() {
        runDatabaseExtraction();
        // From 13:00 on 31 December to 13:00 on 1 January gives six times, from Asr through to the
        // next Duhr, crossing the year.
        List<Time> times = times(1, at(2023, 12, 31, 13, 0), at(2024, 1, 1, 13, 0), SIX);

        List<TimeType> types = new ArrayList<>();
        for (Time time : times) types.add(time.getType());
        assertEquals(Arrays.asList(TimeType.ASR, TimeType.MAGHRIB, TimeType.ISHA,
                                   TimeType.FAJR, TimeType.SUNRISE, TimeType.DUHR), types);
        // Malé's timetable: Isha 19:20 on 31 December, Fajr 4:58 on 1 January
        assertEquals(at(2023, 12, 31, 19, 20), times.get(2).getTimeInMillis());
        assertEquals(at(2024, 1, 1, 4, 58), times.get(3).getTimeInMillis());
    }

    @Test
    public void february29IsOnlyInLeapYears() {
        runDatabaseExtraction();
        // The spans from 28 February to 1 March hold three days (18 times) in 2024 and two days
        // (12 times) in 2023; index 6 is the second day's Fajr, 29 February in the leap year and 1
        // March otherwise, at 5:08 both times.
        List<Time> leap = times(1, at(2024, 2, 28, 0, 0), at(2024, 3, 1, 23, 59), SIX);
        List<Time> common = times(1, at(2023, 2, 28, 0, 0), at(2023, 3, 1, 23, 59), SIX);

        assertEquals(18, leap.size());
        assertEquals(29, leap.get(6).getDay());
        assertEquals(at(2024, 2, 29, 5, 8), leap.get(6).getTimeInMillis());
        assertEquals(12, common.size());
        assertEquals(Calendar.MARCH, common.get(6).getMonth());
        assertEquals(at(2023, 3, 1, 5, 8), common.get(6).getTimeInMillis());
    }

    @Test
    public void islandsAddTheirAdjustmentToTheirTimetable() {
        runDatabaseExtraction();
        long start = at(2024, 6, 21, 0, 0), end = at(2024, 6, 21, 23, 59);
        List<TimeType> types = Arrays.asList(TimeType.ISHA, TimeType.FAJR);
        // 21 June: Fajr 4:41 and Isha 19:34 in the north (Malé), Fajr 4:51 in the south (Hithadhoo)
        List<Time> dhidhdhoo = times(2, start, end, types); // + 2 minutes
        List<Time> feydhoo = times(5, start, end, types);   // - 1 minute

        // Only the two types asked for are returned, in time order, so Fajr comes before Isha.
        assertEquals(2, dhidhdhoo.size());
        assertEquals(TimeType.FAJR, dhidhdhoo.get(0).getType());
        assertEquals(at(2024, 6, 21, 4, 43), dhidhdhoo.get(0).getTimeInMillis());
        assertEquals(at(2024, 6, 21, 19, 36), dhidhdhoo.get(1).getTimeInMillis());
        assertEquals(at(2024, 6, 21, 4, 50), feydhoo.get(0).getTimeInMillis());
        // Location 4 takes the southern Fajr of 4:51 unchanged, the value that location 5 moves a
        // minute earlier to 4:50.
        assertEquals(at(2024, 6, 21, 4, 51), times(4, start, end, types).get(0).getTimeInMillis());
        // AlarmReceiver rebuilds a Time from the raw time: it holds the adjustment
        assertEquals(dhidhdhoo.get(0).getTimeInMillis(), dhidhdhoo.get(0).getRawTimeInMillis());
    }
}
