package unnamed;

import androidx.media3.common.GlTextureInfo;

/** Hears a shader program's output side: a frame is available at a time, or the chain is released. */
public interface ShaderOutputListener {
    void onOutputFrameAvailable(GlTextureInfo outputTexture, long presentationTimeUs);

    void release();
}
