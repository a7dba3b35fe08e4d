/*
 * Unpacks a gzip-compressed database into a fixed file name inside a target directory, then
 * deletes the whole directory that held the compressed input. onHandleIntent reads both paths from
 * intent extras and calls extractDatabase, which IntentService runs on its worker thread.
 * trimCache and the recursive deleteDir do the cleanup.
 */
package com.cyneza.android.dharus.prayertimes.database;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class DatabaseExtractionService extends IntentService {
    public static final String TAG = DatabaseExtractionService.class.getSimpleName();

    /**
     * Returned from onBind; LocalBinder adds no methods.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Deletes children depth-first, stopping with false at the first child that cannot be removed,
     * then deletes dir itself. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success)
                {
                    return false;
                }
            }
        }

        Log.i(TAG, "deleteDir() done!");
        return dir.delete();
    }


    /**
     * Acts only on an existing directory; the result of deleteDir is not checked, and exceptions
     * are logged rather than thrown.
     */
    public static void trimCache(File dir) {
        try {
            if(dir != null && dir.isDirectory()) {

                deleteDir(dir);

            }
        } catch (Exception e) {
            Log.e(TAG, "Error trimming cache: " + e.toString());
        }

        Log.i(TAG, "trimCache() done!");
    }

    public void extractDatabase(File inputPath, File outputPath)
    {
        Log.i(TAG, "input path: " + inputPath.getPath());
        Log.i(TAG, "output path: " + outputPath.getPath());

        // Copies the decompressed data 1024 bytes at a time; read returns -1 at the end of the
        // stream, which ends the loop.
        byte[] buffer = new byte[1024];
        // Creates the output directory and its parents before the output stream opens the file
        // inside it.
        outputPath.mkdirs();
        File outputFile = new File(outputPath, "prayertimesdb.sqlite");

        try (FileInputStream fin = new FileInputStream(inputPath);
             GZIPInputStream gzin = new GZIPInputStream(fin);
             FileOutputStream fout = new FileOutputStream(outputFile))
        {
            int len;
            while ((len = gzin.read(buffer)) > 0) {
                fout.write(buffer, 0, len);
            }

            Log.i(TAG, "Database extraction successful");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error extracting database: " + e.toString());
            // A partial database would pass for an installed one: remove it so the next start extracts again
            outputFile.delete();
        }
        // Runs after success or failure and removes the input file's entire parent directory,
        // input included, so the same file cannot be extracted a second time.
        trimCache(new File(inputPath.getParent()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public DatabaseExtractionService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.i(TAG, "onHandleIntent");
        Log.i(TAG, "Extracting database");
        // Both extras must be set by the sender under these exact keys.
        String inputFilePath = intent.getStringExtra("com.onehalfpixels.namaadhu.PrayerTimes.DatabaseExtractionService.INPUT_FILE_PATH");
        String outputFilePath = intent.getStringExtra("com.onehalfpixels.namaadhu.PrayerTimes.DatabaseExtractionService.OUTPUT_FILE_PATH");
        File inputFileObject = new File(inputFilePath);
        File outputFileObject = new File(outputFilePath);
        extractDatabase(inputFileObject, outputFileObject);
        Log.i(TAG, "onHandleIntent completed");
    }

    public class LocalBinder extends Binder
    {}
}
