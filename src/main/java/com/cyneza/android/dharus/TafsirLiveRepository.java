package com.cyneza.android.dharus;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.cyneza.android.dharus.db.TafsirRoomDatabase;

import java.lang.reflect.InvocationTargetException;

/**
 * To access a centralized repository for all tafsir related data.
 */

public class TafsirLiveRepository {
    private static TafsirLiveRepository instance;
    private final TafsirRoomDatabase database;

    private TafsirLiveRepository(Application application) throws NoSuchMethodException,
            InvocationTargetException {
        database = TafsirRoomDatabase.getInstance(application);

    }

    public static TafsirLiveRepository getInstance(Application application)
            throws NoSuchMethodException,
            InvocationTargetException {
        if (instance == null) {
            synchronized (TafsirLiveRepository.class) {
                if (instance == null) {
                    instance = new TafsirLiveRepository(application);
                }
            }
        }
        return instance;
    }

    public LiveData getAyahTafsirLiveData(long ayahId) {
        return database.ayahDao().loadAyah(ayahId);
    }

    public LiveData getAllTafsirLiveData() {
        return database.ayahDao().loadAyahIds();
    }

    public LiveData getTafsirHadithLiveData(long tafsirNum) {
        return database.tafsirDao().loadTafsir(tafsirNum);
    }
}
