package unnamed;

import androidx.media3.common.GlTextureInfo;

/** Tells the feeder's listener that an input texture was processed (kind 4). */
public final class FormatTask implements BackgroundTask {
    public final TexIdTextureManager feeder;
    public final GlTextureInfo inputTexture;

    public FormatTask(int kind, TexIdTextureManager feeder, GlTextureInfo inputTexture) {
        this.feeder = feeder;
        this.inputTexture = inputTexture;
    }

    @Override
    public void run() {
        feeder.listener.onInputFrameProcessed(inputTexture.texId);
    }
}
