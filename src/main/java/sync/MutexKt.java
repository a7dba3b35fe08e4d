package sync;

import kotlinx.coroutines.internal.Symbol;

public abstract class MutexKt {

    private static final Symbol NO_OWNER = new Symbol("NO_OWNER");
    private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Mutex createMutex(boolean locked){
        return new MutexImpl(locked);
    }

    // Default-argument variant: bit 0 of the mask means "locked" was not given
    public static Mutex createMutexDefault(boolean locked, int i, Object obj) {
        if ((i & 1) != 0) {
            locked = false;
        }
        return createMutex(locked);
    }

    public static final Symbol getNoOwner() {
        return NO_OWNER;
    }
}
