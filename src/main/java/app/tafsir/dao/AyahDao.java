package app.tafsir.dao;

import androidx.lifecycle.LiveData;

public interface AyahDao {
    LiveData loadAyah(long ayahId);

    LiveData loadAyahIds();
}
