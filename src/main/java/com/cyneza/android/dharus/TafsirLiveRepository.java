/*
 * Gives callers one shared entry point to tafsir data. The first getInstance call builds the
 * repository around the database's own singleton. Each getter then passes its query to that
 * database's ayah or tafsir DAO and returns the resulting LiveData.
 */
package com.cyneza.android.dharus;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.cyneza.android.dharus.db.TafsirRoomDatabase;
import com.cyneza.android.dharus.tafsirmodel.Ayah;
import com.cyneza.android.dharus.tafsirmodel.Tafsir;

import java.util.List;

/**
 * To access a centralized repository for all tafsir related data.
 */

public class TafsirLiveRepository {
    private static TafsirLiveRepository instance;
    private final TafsirRoomDatabase database;

    private TafsirLiveRepository(Application application) {
        database = TafsirRoomDatabase.getInstance(application);

    }

    /**
     * Checks instance both outside and inside the class lock, so only the first caller builds it;
     * later calls ignore their application argument.
     */
    public static TafsirLiveRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (TafsirLiveRepository.class) {
                if (instance == null) {
                    instance = new TafsirLiveRepository(application);
                }
            }
        }
        return instance;
    }

    public LiveData<Ayah> getAyahLiveData(long ayahId) {
        return database.ayahDao().loadAyah(ayahId);
    }

    public LiveData<List<Long>> getAyahIdsLiveData() {
        return database.ayahDao().loadAyahIds();
    }

    /**
     * Takes the same ayahId key as getAyahLiveData but sends it to the tafsir DAO instead.
     */
    public LiveData<List<Tafsir>> getTafsirLiveData(long ayahId) {
        return database.tafsirDao().loadTafsir(ayahId);
    }
}
