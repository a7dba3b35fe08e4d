package sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface Mutex {
    public Object lock(Object obj, Continuation<? super Unit> continuation);

    void unlock(Object obj);

}
