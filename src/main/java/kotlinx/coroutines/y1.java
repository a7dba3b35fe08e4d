package kotlinx.coroutines;

public final class y1 extends kotlinx.coroutines.internal.q_2 implements h1 {
    @Override
    public boolean a() {
        return true;
    }

    @Override
    public y1 b() {
        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
