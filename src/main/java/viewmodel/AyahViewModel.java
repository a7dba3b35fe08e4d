package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import com.cyneza.android.dharus.TafsirLiveRepository;
import com.cyneza.android.dharus.tafsirmodel.Ayah;

public class AyahViewModel extends AndroidViewModel {

    private TafsirLiveRepository repository;

    public AyahViewModel(@NonNull Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        repository = TafsirLiveRepository.getInstance(application);
    }

    public LiveData<Ayah> getAyah(long ayahId) {
        return repository.getAyahTafsirLiveData(ayahId);
    }

    public LiveData<List<Long>> getAyahIds() {
        return repository.getAllTafsirLiveData();
    }

}
