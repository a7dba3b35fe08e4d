/*
 * Exposes ayah data from the shared TafsirLiveRepository as LiveData: a single ayah by id and the
 * list of ayah ids. The repository is obtained with the application context, so it is not tied to
 * any activity.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import com.cyneza.android.dharus.TafsirLiveRepository;
import com.cyneza.android.dharus.tafsirmodel.Ayah;

public class AyahViewModel extends AndroidViewModel {

    private TafsirLiveRepository repository;

    public AyahViewModel(@NonNull Application application) {
        super(application);
        repository = TafsirLiveRepository.getInstance(application);
    }

    /**
     * Returns the repository's LiveData for the given id, which observers watch for updates.
     */
    public LiveData<Ayah> getAyah(long ayahId) {
        return repository.getAyahLiveData(ayahId);
    }

    public LiveData<List<Long>> getAyahIds() {
        return repository.getAyahIdsLiveData();
    }

}
