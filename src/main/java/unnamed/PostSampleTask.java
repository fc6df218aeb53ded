/*
 * A deferred job that, when run, hands one texture id and its timestamp to the feeder's queue,
 * sized from the stored frame info.
 */
package unnamed;

import androidx.media3.common.GlTextureInfo;

/** Queues an input texture of the feeder's frame size at a time. */
public final class PostSampleTask implements BackgroundTask {
    public final TexIdTextureManager feeder;
    public final int texId;
    public final FrameInfo frameSize;
    public final long presentationTimeUs;

    public PostSampleTask(TexIdTextureManager feeder, int texId, FrameInfo frameSize, long presentationTimeUs) {
        this.feeder = feeder;
        this.texId = texId;
        this.frameSize = frameSize;
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public void run() {
        // -1 is passed for the framebuffer and renderbuffer ids; only the texture id, width and
        // height come from the task.
        feeder.queue.queueInputFrame(new GlTextureInfo(texId, -1, -1, frameSize.width, frameSize.height), presentationTimeUs);
    }
}
