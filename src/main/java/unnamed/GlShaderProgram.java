package unnamed;

import androidx.media3.common.GlObjectsProvider;
import androidx.media3.common.GlTextureInfo;

/** A GL shader program in a chain: takes input frames and gives back the frames it is done with. */
public interface GlShaderProgram {
    void queueInputFrame(GlObjectsProvider glObjectsProvider, GlTextureInfo inputTexture, long presentationTimeUs);

    void releaseOutputFrame(GlTextureInfo outputTexture);

    void signalEndOfCurrentInputStream();

    void flush();
}
