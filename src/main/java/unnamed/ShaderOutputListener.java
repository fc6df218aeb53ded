package unnamed;

import androidx.media3.common.GlTextureInfo;

/** Hears a shader program's output side: an output frame is available, or its current stream ended. */
public interface ShaderOutputListener {
    void onOutputFrameAvailable(GlTextureInfo outputTexture, long presentationTimeUs);

    void onCurrentOutputStreamEnded();
}
