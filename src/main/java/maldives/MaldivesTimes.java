/*
 * Reads islands and daily times from a bundled SQLite database. The constructor sets the static
 * file paths. If the database is missing, it copies the gzip asset into a cache folder and starts
 * DatabaseExtractionService with that folder's path. While the folder exists, the extraction
 * counts as running and isUnavailable stays true. Every query opens the database read-only and
 * closes it before returning. The static state is set only by the constructor, so the static
 * checks report unavailable before any instance is made.
 */
package maldives;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyneza.android.dharus.prayertimes.database.DatabaseExtractionService;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;
import com.cyneza.android.dharus.prayertimes.model.Time;
import com.cyneza.android.dharus.prayertimes.model.TimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The bundled Maldives prayer-times database: islands and, per timetable, the times of every day of
 * the leap year 1972 in minutes after midnight.
 */
public class MaldivesTimes {
    public static final String TAG = MaldivesTimes.class.getSimpleName();

    private static final String ASSET_NAME = "prayertimesdb.sqlite.gzip"; // not .gz, which aapt unpacks
    private static final String DATABASE_NAME = "prayertimesdb.sqlite";
    private static final String EXTRA_INPUT_FILE_PATH =
            "com.onehalfpixels.namaadhu.PrayerTimes.DatabaseExtractionService.INPUT_FILE_PATH";
    private static final String EXTRA_OUTPUT_FILE_PATH =
            "com.onehalfpixels.namaadhu.PrayerTimes.DatabaseExtractionService.OUTPUT_FILE_PATH";

    /**
     * These are static and reassigned by every constructor; they stay null until the first one
     * runs.
     */
    private static File databaseFile;
    // The copy of the asset sits in a folder of its own, which the service deletes when done
    private static File extractionDir;

    public MaldivesTimes(Context context)
    {
        databaseFile = context.getDatabasePath(DATABASE_NAME);
        extractionDir = new File(context.getCacheDir(), "prayertimesdb");

        // Copies only when the database is missing and no extraction folder exists, so an
        // extraction already running is not started twice.
        if(!databaseFile.exists() && !isUpdatingDatabase())
        {
            extractDatabase(context);
        }
    }

    private static void extractDatabase(Context context)
    {
        File inputFile = new File(extractionDir, ASSET_NAME);
        // The folder must exist before the copy, and its presence is what isUpdatingDatabase
        // checks.
        extractionDir.mkdirs();

        try(InputStream in = context.getAssets().open(ASSET_NAME);
            OutputStream out = new FileOutputStream(inputFile))
        {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream and a positive count before it with this
            // non-empty buffer.
            while((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
            }
        }
        catch(IOException e)
        {
            Log.e(TAG, "Error copying database: " + e.toString());
            // If the folder were left behind, isUpdatingDatabase would stay true and no later
            // construction would retry the copy.
            DatabaseExtractionService.trimCache(extractionDir);
            return;
        }

        Intent intent = new Intent(context, DatabaseExtractionService.class);
        intent.putExtra(EXTRA_INPUT_FILE_PATH, inputFile.getPath());
        // The service gets the database directory, not a file path.
        intent.putExtra(EXTRA_OUTPUT_FILE_PATH, databaseFile.getParent());
        context.startService(intent);
    }

    public static boolean isUpdatingDatabase()
    {
        return extractionDir != null && extractionDir.exists();
    }

    public static boolean isUnavailable()
    {
        // The database is unavailable before the first construction, while the file is missing, or
        // while the extraction folder exists.
        return databaseFile == null || !databaseFile.exists() || isUpdatingDatabase();
    }

    /**
     * Binds to the running DatabaseExtractionService without creating it.
     *
     * @return false when no extraction runs: the database is ready.
     */
    public static boolean bindService(Context context, ServiceConnection connection)
    {
        // Flags of 0 omit BIND_AUTO_CREATE, so binding only succeeds while the service is running.
        // The && skips binding entirely when no extraction folder exists.
        return isUpdatingDatabase()
                && context.bindService(new Intent(context, DatabaseExtractionService.class), connection, 0);
    }

    private static SQLiteDatabase openDatabase()
    {
        // This throws if the file is missing, so callers are expected to check isUnavailable
        // first.
        return SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static MaldivesLocation readLocation(Cursor cursor)
    {
        // The column order of the islands table must match the order of these positions, because
        // SELECT * is read by index.
        return new MaldivesLocation(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                                    cursor.getString(3), cursor.getString(4), cursor.getLong(5),
                                    cursor.getDouble(6), cursor.getDouble(7));
    }

    public MaldivesLocation getLocation(long locationId)
    {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM islands WHERE id = ?",
                                    new String[]{String.valueOf(locationId)});
        // Returns null when no island has that id.
        MaldivesLocation location = cursor.moveToFirst() ? readLocation(cursor) : null;
        cursor.close();
        db.close();
        return location;
    }

    public LinkedHashMap<String, List<MaldivesLocation>> getLocations()
    {
        LinkedHashMap<String, List<MaldivesLocation>> locations = new LinkedHashMap<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM islands ORDER BY id", null);

        while(cursor.moveToNext())
        {
            MaldivesLocation location = readLocation(cursor);
            // Islands are grouped by atoll name. The LinkedHashMap keeps groups in the order their
            // first island appears by id, and islands within a group are also ordered by id.
            List<MaldivesLocation> islands = locations.get(location.getAtollNameWithAbbr());
            if(islands == null)
            {
                islands = new ArrayList<>();
                locations.put(location.getAtollNameWithAbbr(), islands);
            }
            islands.add(location);
        }

        cursor.close();
        db.close();
        return locations;
    }

    /**
     * The requested times between start and end, ascending. Each day takes the row of the same
     * month and day of the leap year 1972 from the island's timetable, plus the island's adjustment.
     */
    public List<Time> getTimesBetween(long startTimeInMillis, long endTimeInMillis,
                                      MaldivesLocation location, List<TimeType> requestList)
    {
        List<Time> times = new ArrayList<>();
        SQLiteDatabase db = openDatabase();

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startTimeInMillis);
        // Starting at midnight of the start day includes that day's row. Times before the start
        // are then filtered out below.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        // The end is inclusive, and each pass queries a single day.
        while(day.getTimeInMillis() <= endTimeInMillis)
        {
            Cursor cursor = db.rawQuery("SELECT fajr, sunrise, duhr, asr, sunset, maghrib, isha FROM times"
                                                + " WHERE timetable = ? AND month = ? AND day = ?",
                                        new String[]{String.valueOf(location.getNumber()),
                                                String.valueOf(day.get(Calendar.MONTH) + 1),
                                                String.valueOf(day.get(Calendar.DAY_OF_MONTH))});
            // A day without a row adds no times.
            if(cursor.moveToFirst())
            {
                // Within a day, times follow TimeType's declaration order, and days run forward.
                for(TimeType type : TimeType.values())
                {
                    if(!requestList.contains(type)) continue;

                    // getIndex selects a column of the SELECT list above, from fajr at 0 to isha
                    // at 6.
                    int minutes = cursor.getInt(type.getIndex());
                    Calendar calendar = (Calendar) day.clone();
                    // A value of 290 minutes gives 4:50.
                    calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
                    calendar.set(Calendar.MINUTE, minutes % 60);
                    // The island's adjustment is added after the hour and minute are set, so it
                    // can move a time across midnight. The range check still applies afterwards.
                    long timeInMillis = calendar.getTimeInMillis() + location.getPrayerTimeAdjInMillis();

                    if(timeInMillis >= startTimeInMillis && timeInMillis <= endTimeInMillis)
                    {
                        times.add(new Time(type, timeInMillis));
                    }
                }
            }
            cursor.close();
            // Calendar.add rolls over months and years, e.g. from 31 December to 1 January.
            day.add(Calendar.DATE, 1);
        }

        db.close();
        return times;
    }
}
