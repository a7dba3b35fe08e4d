/*
 * Declares observable reads for one ayah by id and for all ayah ids.
 */
package app.tafsir.dao;

import androidx.lifecycle.LiveData;

import com.cyneza.android.dharus.tafsirmodel.Ayah;

import java.util.List;

public interface AyahDao {
    LiveData<Ayah> loadAyah(long ayahId);

    LiveData<List<Long>> loadAyahIds();
}
