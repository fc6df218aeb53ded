/*
 * Groups, in final fields, a GL texture with the producer it came from, its timestamp in
 * microseconds and overlay settings.
 */
package unnamed;

import androidx.media3.common.GlTextureInfo;

public final class StreamEntry {

    public final TextureProducer textureProducer;

    public final GlTextureInfo texture;

    public final long timeUs;

    public final OverlaySettings meta;

    public StreamEntry(TextureProducer textureProducer, GlTextureInfo texture, long timeUs, OverlaySettings meta) {
        this.textureProducer = textureProducer;
        this.texture = texture;
        this.timeUs = timeUs;
        this.meta = meta;
    }
}
