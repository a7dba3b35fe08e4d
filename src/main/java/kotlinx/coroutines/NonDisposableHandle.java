package kotlinx.coroutines;

public final class NonDisposableHandle implements t0, s_2 {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public boolean d(Throwable th) {
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public m1 getParent() {
        return null;
    }

    @Override
    public String toString() {
        return "NonDisposableHandle";
    }

    private NonDisposableHandle() {
    }
}
