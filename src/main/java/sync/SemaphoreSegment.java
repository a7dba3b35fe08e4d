package sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;
import kotlinx.coroutines.internal.Symbol;

final class SemaphoreSegment extends Segment {

    private final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreKt.maxSlots());

    public SemaphoreSegment(long j, SemaphoreSegment semaphoreSegment, int pointers) {
        super(j, semaphoreSegment, pointers);
    }

    @Override
    public int getMaxSlots() {
        return SemaphoreKt.maxSlots();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        Symbol noOwn = SemaphoreKt.getNoOwner();
        getSlots().set(index, noOwn);
        onSlotCleaned();
    }

    public final AtomicReferenceArray getSlots() {
        return slots;
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + ']';
    }
}
