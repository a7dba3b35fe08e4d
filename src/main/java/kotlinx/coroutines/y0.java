package kotlinx.coroutines;

import java.util.concurrent.locks.LockSupport;

public abstract class y0 extends w0 {
    protected abstract Thread z();

    protected void A(long time, x0.b_2 cancellableContinuation) {
        l0_2.k.L(time, cancellableContinuation);
    }

    protected final void B() {
        Thread workerThread = z();
        if (Thread.currentThread() != workerThread) {
            kotlinx.coroutines.c_2.a();
            LockSupport.unpark(workerThread);
        }
    }
}
