/*
 * Declares an observable query for the tafsir entries of one ayah.
 */
package app.tafsir.dao;

import androidx.lifecycle.LiveData;

import com.cyneza.android.dharus.tafsirmodel.Tafsir;

import java.util.List;

public interface TafsirDao {
    LiveData<List<Tafsir>> loadTafsir(long ayahId);
}
