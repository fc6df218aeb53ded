package unnamed;

import androidx.media3.common.GlObjectsProvider;
import androidx.media3.common.GlTextureInfo;

/**
 * Links two shader programs (media3's ChainingGlShaderProgramListener): the producer's output goes
 * to the consumer, and the consumer's processed inputs go back to the producer, each as a task on
 * the frame processing thread.
 */
public final class ShaderChainListener {
    public final GlObjectsProvider glObjectsProvider;
    public final GlShaderProgram producer;
    public final GlShaderProgram consumer;
    public final ExecutorHolder executor;

    public ShaderChainListener(GlObjectsProvider glObjectsProvider, GlShaderProgram producer, GlShaderProgram consumer, ExecutorHolder executor) {
        this.glObjectsProvider = glObjectsProvider;
        this.producer = producer;
        this.consumer = consumer;
        this.executor = executor;
    }

    /** The consumer flushed: the producer flushes too. */
    public void flush() {
        executor.execute(producer::flush);
    }

    /** The consumer is done with an input texture: the producer may reuse it. */
    public void onInputFrameProcessed(GlTextureInfo inputTexture) {
        executor.execute(() -> producer.releaseOutputFrame(inputTexture));
    }

    /** The producer has an output frame: it goes to the consumer. */
    public void onOutputFrameAvailable(GlTextureInfo outputTexture, long presentationTimeUs) {
        executor.execute(() -> consumer.queueInputFrame(glObjectsProvider, outputTexture, presentationTimeUs));
    }

    /** The producer's current stream ended: the consumer's input stream ends too. */
    public void onCurrentOutputStreamEnded() {
        executor.execute(consumer::signalEndOfCurrentInputStream);
    }
}
