package unnamed;

import androidx.media3.common.GlTextureInfo;

/** Hears a shader program's input side: an input frame was processed, or it flushed. */
public interface ShaderInputListener {
    void flush();

    void onInputFrameProcessed(GlTextureInfo inputTexture);
}
