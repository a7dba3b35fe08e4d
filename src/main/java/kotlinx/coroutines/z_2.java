package kotlinx.coroutines;

public abstract class z_2 extends kotlinx.coroutines.internal.s_2 implements d0.l_2 {
    public abstract void r(Throwable th);
}
