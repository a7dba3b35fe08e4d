package kotlinx.coroutines;

public abstract class z0 {
    public static final w0 a() {
        return new f_2(Thread.currentThread());
    }
}
