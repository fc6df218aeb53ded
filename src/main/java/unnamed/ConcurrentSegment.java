package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A segment of a concurrent linked list of slots (kotlinx's Segment): id orders the segments, and
 * the segment counts its cleaned slots and the pointers to it; once all slots are cleaned and no
 * pointer is left it is removed.
 */
public abstract class ConcurrentSegment {
    public final long id;
    public volatile ConcurrentSegment prev;
    public volatile ConcurrentSegment next;
    /** Cleaned slots in the high bits (16 on), pointers to this segment in the low ones. */
    private final AtomicInteger cleanedAndPointers;

    public ConcurrentSegment(long id, ConcurrentSegment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.cleanedAndPointers = new AtomicInteger(pointers);
    }

    public abstract int getSlotCount();

    public abstract void onCancellation(int index, CancellationCause cause);

    /** One more slot was cleaned; the segment unlinks itself once it is removed. */
    public void onSlotCleaned() {
        if (cleanedAndPointers.addAndGet(1 << 16) == getSlotCount() << 16) {
            remove();
        }
    }

    /** Unlinks this segment from its neighbours. */
    public void remove() {
        ConcurrentSegment before = prev;
        ConcurrentSegment after = next;
        if (before != null) {
            before.next = after;
        }
        if (after != null) {
            after.prev = before;
        }
    }
}
