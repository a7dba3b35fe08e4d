package kotlinx.coroutines;

final class w1 extends c2 {
    private final w.d_2 h;

    public w1(w.g_2 context, d0.p_2 block) {
        super(context, false);
        this.h = x.b_2.a(block, this, this);
    }

    @Override
    protected void p0() {
        k0.a_2.c(this.h, this);
    }

}
