package unnamed;

import androidx.media3.common.GlTextureInfo;

/**
 * Feeds frames into a shader program chain from the frame processing thread (media3's
 * TextureManager); all work goes through the executor.
 */
public abstract class TextureManager {
    public final Object executor;

    public TextureManager(ExecutorHolder executor) {
        this.executor = executor;
    }

    public abstract void flush();

    public abstract void initQueue(GlShaderProgram consumer);

    public abstract void postFormat(GlTextureInfo inputTexture);

    public abstract void postSample(long presentationTimeUs, int texId);

    public abstract void release();

    public abstract void reset();

    public abstract void setListener(OnInputFrameProcessedListener listener);

    public abstract void setOutput(FrameInfo output);

    /** The frames waiting to be taken by the consumer. */
    public abstract int getPendingFrameCount();
}
