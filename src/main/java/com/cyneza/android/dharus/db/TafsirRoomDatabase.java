package com.cyneza.android.dharus.db;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.tafsir.dao.AyahDao;
import app.tafsir.dao.TafsirDao;

/**
 * The tafsir database, opened from the pre-packaged asset tafsir.db. Like a Room @Database class:
 * its "generated" TafsirRoomDatabase_Impl is hand-written (no annotation processor).
 */
public abstract class TafsirRoomDatabase extends RoomDatabase {
    /**
     * volatile so the double-checked lock never hands out a half-built instance.
     */
    private static volatile TafsirRoomDatabase instance;

    public abstract AyahDao ayahDao();

    public abstract TafsirDao tafsirDao();

    public static TafsirRoomDatabase getInstance(Application application) {
        if (instance == null) {
            synchronized (TafsirRoomDatabase.class) {
                if (instance == null) {
                    // The asset is copied only when no tafsir.db file exists yet. The application
                    // context keeps no activity alive.
                    instance = Room.databaseBuilder(application, TafsirRoomDatabase.class, "tafsir.db")
                            .createFromAsset("tafsir.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
