/*
 * Provides the Room database implementation for the asset-backed tafsir database. Its open helper
 * creates and migrates nothing, because the tables ship with the asset. On each open it starts
 * Room's invalidation tracker for the ayah and tafsir tables. Every DAO accessor builds a fresh
 * DAO bound to this database.
 */
package com.cyneza.android.dharus.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.tafsir.dao.AyahDao;
import app.tafsir.dao.AyahDaoImpl;
import app.tafsir.dao.TafsirDao;
import app.tafsir.dao.TafsirDaoImpl;

/**
 * Found by Room.databaseBuilder through reflection (class name + "_Impl"). The tables come with the
 * asset, whose user_version is VERSION: nothing is created or migrated here.
 */
public final class TafsirRoomDatabase_Impl extends TafsirRoomDatabase {
    /**
     * This must equal the asset's user_version. A mismatch would call the empty onUpgrade and
     * leave the schema as it is.
     */
    private static final int VERSION = 1;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Both onCreate and onUpgrade are left empty because no schema work is needed.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(VERSION) {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Without this call, Room's change notifications for the tracked tables would
                // never start.
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name)
                        .callback(callback)
                        .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the real tables, or the tracker cannot observe them.
        return new InvalidationTracker(this, "ayah", "tafsir");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Deletes from tafsir before ayah, since tafsir rows point at an ayah through verseId.
        db.execSQL("DELETE FROM tafsir");
        db.execSQL("DELETE FROM ayah");
    }

    @Override
    public AyahDao ayahDao() {
        // A new DAO is built on every call and none is cached.
        return new AyahDaoImpl(this);
    }

    @Override
    public TafsirDao tafsirDao() {
        return new TafsirDaoImpl(this);
    }
}
