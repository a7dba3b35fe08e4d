/*
 * Gives screens the tafsir entries for one ayah as LiveData, taken from the shared
 * TafsirLiveRepository, which is obtained with the application context.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import com.cyneza.android.dharus.TafsirLiveRepository;
import com.cyneza.android.dharus.tafsirmodel.Tafsir;

public class TafsirViewModel extends AndroidViewModel {

    private TafsirLiveRepository repository;

    public TafsirViewModel(@NonNull Application application) {
        super(application);
        repository = TafsirLiveRepository.getInstance(application);
    }

    /**
     * The ayah id selects which tafsir list the repository returns.
     */
    public LiveData<List<Tafsir>> loadTafsirs(long ayahId) {
        return repository.getTafsirLiveData(ayahId);
    }

}
