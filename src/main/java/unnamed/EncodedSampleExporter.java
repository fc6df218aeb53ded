/*
 * Passes encoded sample holders from a producer to the muxer through two queues, reusing holders
 * instead of allocating new ones. getInputBuffer takes a free holder or creates one, and
 * queueInputBuffer commits it with its timestamp shifted into the output timeline. The muxer side
 * peeks filledBuffers and hands each holder back through releaseMuxerInputBuffer.
 * onMediaItemChanged advances the time base for each media item, and flushPending stops new
 * holders from being created once the pool grows large.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.decoder.DecoderInputBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * صف بافرهای نمونه که بافرهای مصرف‌شده را برای استفادهٔ دوباره نگه می‌دارد.
 */
public final class EncodedSampleExporter extends SampleExporter implements GraphInput {

    /**
     * Zero-capacity direct buffer shared by every newly created holder, so creating a holder
     * allocates no sample memory.
     */
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer
            .allocateDirect(0).order(ByteOrder.nativeOrder());

    public final Format format;
    public final long initialTimestampOffsetUs;

    public final ConcurrentLinkedQueue<DecoderInputBuffer> freeBuffers;
    public final ConcurrentLinkedQueue<DecoderInputBuffer> filledBuffers;

    public DecoderInputBuffer current;
    public volatile boolean finished;
    public final AtomicLong writtenTotal;
    /**
     * Sum of the durations of all media items before the current one, added to each committed
     * timestamp.
     */
    public long baseOffset;
    public boolean flushPending;
    /**
     * Capacity in bytes of committed holders, minus the capacity of holders taken back from the
     * free queue.
     */
    public long pooledBytes;

    public EncodedSampleExporter(Format format,
                                     TransformationRequest transformationRequest,
                                     MuxerWrapper muxerWrapper,
                                     FallbackListener fallbackListener,
                                     long initialTimestampOffsetUs) {
        super(format, muxerWrapper);
        this.format = format;
        this.initialTimestampOffsetUs = initialTimestampOffsetUs;
        this.writtenTotal = new AtomicLong();
        this.freeBuffers = new ConcurrentLinkedQueue<>();
        this.filledBuffers = new ConcurrentLinkedQueue<>();
        // The transformation request is reported as final at construction, unchanged.
        fallbackListener.onTransformationRequestFinalized(transformationRequest);
    }

    @Override
    public final boolean queueInputBuffer() {
        // Precondition: getInputBuffer() supplied a holder. This commits it and clears the slot.
        DecoderInputBuffer buf = current;
        current = null;

        // پرچم 4: پایان جریان
        if (buf.isEndOfStream()) {
            // The end-of-stream holder is not put in filledBuffers, so it never returns to
            // freeBuffers.
            finished = true;
        } else {
            // releaseMuxerInputBuffer() resets this shift to 0 when the holder is recycled.
            buf.timeUs += baseOffset + initialTimestampOffsetUs;
            filledBuffers.add(buf);
        }

        if (!flushPending) {
            long total = freeBuffers.size() + filledBuffers.size();
            pooledBytes += buf.data.capacity();
            // Becomes pending once at least 10 holders exist and either 200 holders or 2 MiB is
            // reached. For example, 10 holders totalling 2,097,152 bytes set it, while 150 holders
            // totalling 1 MiB do not.
            flushPending = total >= 10 && (total >= 200 || pooledBytes >= 2 * 1024 * 1024);
        }

        return true;
    }

    @Override
    public final void onMediaItemChanged(MediaClip item, long durationUs, Format decodedFormat,
                                         boolean isLast) {
        // The previous total becomes the base for later commits, then the total advances by
        // durationUs.
        baseOffset = writtenTotal.get();
        // Items of 5 s and then 3 s give baseOffset 0 and then 5,000,000 µs, and writtenTotal ends
        // at 8,000,000.
        writtenTotal.addAndGet(durationUs);
    }

    @Override
    public final void release() {
    }

    @Override
    public final DecoderInputBuffer getInputBuffer() {
        if (current == null) {
            current = freeBuffers.poll();
            // While a flush is pending, no new holder is created, so this returns null when the
            // free queue is empty.
            if (!flushPending) {
                if (current == null) {
                    current = new DecoderInputBuffer(
                            DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DIRECT);
                    current.data = EMPTY_BUFFER;
                } else {
                    pooledBytes -= current.data.capacity();
                }
            }
        }
        return current;
    }

    @Override
    public final GraphInput getInput(MediaClip item, Format format, int inputIndex) {
        // Every media item and input index share this single input.
        return this;
    }

    @Override
    public final Format getMuxerInputFormat() {
        return format;
    }

    @Override
    public final DecoderInputBuffer getMuxerInputBuffer() {
        return filledBuffers.peek();
    }

    @Override
    public final boolean isMuxerInputEnded() {
        // Ends only after the end-of-stream holder was committed and the muxer has released every
        // filled holder.
        return finished && filledBuffers.isEmpty();
    }

    @Override
    public final void releaseMuxerInputBuffer() {
        // remove() throws NoSuchElementException when no filled holder is waiting, so calls must
        // follow a non-null getMuxerInputBuffer.
        DecoderInputBuffer buf = filledBuffers.remove();
        buf.clear();
        // Clearing the holder and zeroing its time lets it be reused without carrying the old
        // sample or shift.
        buf.timeUs = 0L;

        freeBuffers.add(buf);
    }
}
