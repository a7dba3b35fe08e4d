package app.tafsir.dao;

import androidx.lifecycle.LiveData;

public interface TafsirDao {
    LiveData loadTafsir(long ayahId);
}
