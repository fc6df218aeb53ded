package unnamed;

import java.util.ArrayDeque;

/**
 * Holds input frames until the consumer can take them (media3's FrameConsumptionManager): samples
 * keeps (texture, time) pairs; each readiness of the consumer hands the oldest on.
 */
public final class SampleQueue {
    public final MethodCall glObjectsProvider;
    public final QueueSpec consumer;
    public final ExecutorHolder executor;
    public final ArrayDeque<KeyValue> samples = new ArrayDeque<>();

    public SampleQueue(MethodCall glObjectsProvider, QueueSpec consumer, ExecutorHolder executor) {
        this.glObjectsProvider = glObjectsProvider;
        this.consumer = consumer;
        this.executor = executor;
    }

    public synchronized void queueInputFrame(TrackMetadata texture, long presentationTimeUs) {
        samples.add(new KeyValue(texture, presentationTimeUs));
    }

    /** The consumer can take one more frame: the oldest waiting one goes to it. */
    public synchronized void onReadyToAcceptInputFrame() {
        KeyValue frame = samples.poll();
        if (frame != null) {
            consumer.queueInputFrame(glObjectsProvider, (TrackMetadata) frame.first, (Long) frame.second);
        }
    }
}
