/*
 * Builds a FrameProcessor by running a FrameTask on a GL executor and blocking the caller until
 * that task finishes. Each call uses the configured executor or, when none was given, makes a
 * single-thread one. The executor is wrapped with a ListenerAdapter in an ExecutorHolder, so
 * construction happens on the executor's own thread. Failures during construction, or an interrupt
 * while waiting, reach the caller as VideoFrameProcessingException.
 */
package unnamed;

import android.content.Context;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.GlObjectsProvider;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.util.Util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class FrameProcessorFactory implements FrameProcessorProvider {
    public final int poolSize;
    public final boolean ownsExecutor;
    public final GlObjectsProvider glObjectsProvider;
    public final ExecutorService executor;
    public final TextureOutputListener listener;
    public final int timeoutMs;

    public FrameProcessorFactory(int poolSize, boolean ownsExecutor, GlObjectsProvider glObjectsProvider, ExecutorService executorService, TextureOutputListener textureOutputListener, int timeoutMs) {
        this.poolSize = poolSize;
        this.ownsExecutor = ownsExecutor;
        this.glObjectsProvider = glObjectsProvider;
        this.executor = executorService;
        this.listener = textureOutputListener;
        this.timeoutMs = timeoutMs;
    }

    public final FrameProcessor createFrameProcessor(Context context, DebugViewProvider debugViewProvider, ColorInfo outputColorInfo, boolean renderFramesAutomatically, ProcessingListener processingListener) throws VideoFrameProcessingException {
        ExecutorService executor = this.executor;
        // Records whether this call made the executor; the flag goes into the ExecutorHolder next
        // to the executor itself.
        boolean createdExecutor = executor == null;
        if (executor == null) {
            int sdkLevel = Utils.SDK_INT;
            // With no executor supplied, every call makes its own single-thread executor, so
            // processors from separate calls do not share a GL thread.
            executor = Util.newSingleThreadExecutor("Effect:DefaultVideoFrameProcessor:GlThread");
        }
        ListenerAdapter listenerAdapter = new ListenerAdapter(processingListener, 1);
        ExecutorHolder executorHolder = new ExecutorHolder(executor, createdExecutor, listenerAdapter);
        // The task receives this factory and the holder, so building the processor runs on the
        // executor thread rather than the caller's.
        Future future = executor.submit(new FrameTask(this, context, debugViewProvider, outputColorInfo, renderFramesAutomatically, executorHolder, processingListener));
        try {
            // get() blocks until the task completes; if this is called from the same single-thread
            // executor, the task can never start and get() never returns.
            return (FrameProcessor) future.get();
        } catch (ExecutionException e) {
            throw new VideoFrameProcessingException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code above the thrown exception can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new VideoFrameProcessingException(e);
        }
    }
}
