package unnamed;

import androidx.media3.common.Format;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * صف بافرهای نمونه که بافرهای مصرف‌شده را برای استفادهٔ دوباره نگه می‌دارد.
 */
public final class ByteBufferChannel extends lm0 implements ax {

    /**
     * A zero-capacity placeholder for holders that are created before any storage exists.
     */
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer
            .allocateDirect(0).order(ByteOrder.nativeOrder());

    public final Format owner;
    public final long limit;

    public final ConcurrentLinkedQueue<th> freeBuffers;
    public final ConcurrentLinkedQueue<th> filledBuffers;

    public th current;
    public volatile boolean finished;
    public final AtomicLong writtenTotal;
    public long baseOffset;
    public boolean flushPending;
    public long pooledBytes;

    public ByteBufferChannel(Format owner,
                                     gx0 column,
                                     yc0 sort,
                                     vh0 onReadable,
                                     long limit) {
        super(owner, sort);
        this.owner = owner;
        this.limit = limit;
        this.writtenTotal = new AtomicLong();
        this.freeBuffers = new ConcurrentLinkedQueue<>();
        this.filledBuffers = new ConcurrentLinkedQueue<>();
        onReadable.i(column);
    }

    @Override
    public final boolean a() {
        // Precondition: g() supplied a current holder. a() commits it and clears the slot.
        th buf = current;
        current = null;

        // پرچم 4: پایان جریان
        if (buf.e(4)) {
            finished = true;
        } else {
            // p() resets this shift to 0 when the holder is recycled.
            buf.e += baseOffset + limit;
            filledBuffers.add(buf);
        }

        if (!flushPending) {
            long total = freeBuffers.size() + filledBuffers.size();
            pooledBytes += buf.c.capacity();
            // The flush flag is raised once at least 10 holders are pooled and either 200 holders
            // or 2 MiB of capacity is reached. For example, 12 holders totalling 2.5 MiB raises
            // it.
            flushPending = total >= 10 && (total >= 200 || pooledBytes >= 2 * 1024 * 1024);
        }

        return true;
    }

    @Override
    public final void d(MediaClip currentPlayer, long initializedState, Format streamNo, boolean quit) {
        // The previous total becomes the base for later commits, then the total advances by
        // initializedState.
        baseOffset = writtenTotal.get();
        writtenTotal.addAndGet(initializedState);
    }

    @Override
    public final void o() {
    }

    @Override
    public final th g() {
        // A holder that was handed out and not yet committed is returned again.
        if (current == null) {
            current = freeBuffers.poll();
            // While a flush is pending, no new holder is created, so g() returns null when the
            // free queue is empty.
            if (!flushPending) {
                if (current == null) {
                    current = new th(2);
                    current.c = EMPTY_BUFFER;
                } else {
                    pooledBytes -= current.c.capacity();
                }
            }
        }
        return current;
    }

    @Override
    public final ax j(MediaClip currentPlayer, Format streamNo, int limit) {
        return this;
    }

    @Override
    public final Format l() {
        return owner;
    }

    @Override
    public final th k() {
        return filledBuffers.peek();
    }

    @Override
    public final boolean m() {
        // This becomes true only after end-of-stream has been seen and every filled holder has
        // been consumed.
        return finished && filledBuffers.isEmpty();
    }

    @Override
    public final void p() {
        // Precondition: filledBuffers is non-empty, otherwise remove() throws
        // NoSuchElementException.
        th buf = filledBuffers.remove();
        buf.b();
        buf.e = 0L;

        freeBuffers.add(buf);
    }
}
