/*
 * One segment in a chain of fixed-size segments, holding SEGMENT_SIZE slots in an atomic array.
 * Cancelling at an index stores the CANCELLED marker in that slot and then reports a cleaned slot
 * to the base class.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends ConcurrentSegment {

    public final AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreDefaults.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public final int getSlotCount() {
        return SemaphoreDefaults.SEGMENT_SIZE;
    }

    @Override
    public final void onCancellation(int index, CancellationCause cancellationException) {
        this.slots.set(index, SemaphoreDefaults.CANCELLED);
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }

}
