/*
 * Collects the frames queued for a consumer shader program as texture and time pairs in arrival
 * order.
 */
package unnamed;

import androidx.media3.common.GlObjectsProvider;
import androidx.media3.common.GlTextureInfo;

import java.util.ArrayDeque;

/**
 * Holds input frames for the consumer (media3's FrameConsumptionManager): samples keeps
 * (texture, time) pairs.
 */
public final class FrameConsumptionManager {
    public final GlShaderProgram consumer;
    public final ArrayDeque<KeyValue> samples = new ArrayDeque<>();

    public FrameConsumptionManager(GlObjectsProvider glObjectsProvider, GlShaderProgram consumer, ExecutorHolder executor) {
        this.consumer = consumer;
    }

    /**
     * Synchronized so appends from different threads don't interleave on the deque; each time
     * stays paired with its texture.
     */
    public synchronized void queueInputFrame(GlTextureInfo texture, long presentationTimeUs) {
        samples.add(new KeyValue(texture, presentationTimeUs));
    }
}
