package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.lang.reflect.InvocationTargetException;

import com.cyneza.android.dharus.TafsirLiveRepository;

public class TafsirViewModel extends AndroidViewModel {

    private TafsirLiveRepository repository;

    public TafsirViewModel(@NonNull Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        repository = TafsirLiveRepository.getInstance(application);
    }

    public LiveData loadTafsirs(long hadithId) {
        return repository.getTafsirHadithLiveData(hadithId);
    }

}
