package kotlinx.coroutines;

public abstract class x1 extends d0_2 {
    public abstract x1 d();

    protected final String e() {
        x1 mainDispatcher = s0.c();
        if (this == mainDispatcher) {
            return "Dispatchers.Main";
        }
        x1 immediate = null;
        try {
            immediate = mainDispatcher.d();
        } catch (UnsupportedOperationException ignore) {
        }
        return this == immediate ? "Dispatchers.Main.immediate" : null;
    }

    @Override
    public d0_2 limitedParallelism(int parallelism) {
        kotlinx.coroutines.internal.p_2.a(parallelism);
        return this;
    }
}
