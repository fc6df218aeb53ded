/*
 * Feeds frames that arrive as GL texture ids into a FrameConsumptionManager through the executor
 * held by the base class. setListener and setOutput must be called before postSample, and
 * initQueue must run before release or getPendingFrameCount. Flush, format, sample and release
 * work are posted as executor tasks, so they take effect after the call returns.
 */
package unnamed;

import androidx.media3.common.GlObjectsProvider;
import androidx.media3.common.GlTextureInfo;

import java.util.ArrayDeque;
import java.util.Objects;

/**
 * Hands work to the executor. Only getPendingFrameCount runs on the caller's thread, under the
 * queue's lock.
 */
public final class TexIdTextureManager extends TextureManager {
    public final GlObjectsProvider glObjectsProvider;
    public FrameConsumptionManager queue;
    public OnInputFrameProcessedListener listener;
    public FrameInfo output;

    public TexIdTextureManager(GlObjectsProvider glObjectsProvider, ExecutorHolder executorHolder) {
        super(executorHolder);
        this.glObjectsProvider = glObjectsProvider;
    }

    @Override
    public final void flush() {
        ((ExecutorHolder) this.executor).execute(new ClearTask(2, this));
    }

    @Override
    public final void initQueue(GlShaderProgram consumer) {
        // Must run before release and getPendingFrameCount, which dereference the queue.
        this.queue = new FrameConsumptionManager(this.glObjectsProvider, consumer, (ExecutorHolder) this.executor);
    }

    @Override
    public final void postFormat(GlTextureInfo inputTexture) {
        ((ExecutorHolder) this.executor).execute(new FormatTask(4, this, inputTexture));
    }

    @Override
    public final void postSample(long timeUs, int texId) {
        FrameInfo output = this.output;
        // getClass fails fast on a null output or listener, on the caller's thread, before any
        // task is queued.
        output.getClass();
        OnInputFrameProcessedListener listener = this.listener;
        listener.getClass();
        ((ExecutorHolder) this.executor).execute(new PostSampleTask(this, texId, output, timeUs));
    }

    @Override
    public final void release() {
        // Throws at once if initQueue has not run.
        this.queue.getClass();
        ExecutorHolder executorHolder = (ExecutorHolder) this.executor;
        FrameConsumptionManager sampleQueue = this.queue;
        Objects.requireNonNull(sampleQueue);
        executorHolder.execute(new ClearTask(3, sampleQueue));
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setListener(OnInputFrameProcessedListener sampleListener) {
        this.listener = sampleListener;
    }

    @Override
    public final void setOutput(FrameInfo sampleOutput) {
        this.output = sampleOutput;
    }

    @Override
    public final int getPendingFrameCount() {
        FrameConsumptionManager sampleQueue = this.queue;
        sampleQueue.getClass();
        // Reads the deque size while holding the queue's own monitor.
        synchronized (sampleQueue) {
            return ((ArrayDeque) sampleQueue.samples).size();
        }
    }
}
