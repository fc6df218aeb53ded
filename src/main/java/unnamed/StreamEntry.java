package unnamed;

import androidx.media3.common.GlTextureInfo;

public final class StreamEntry {

    public final TextureProducer header;

    public final GlTextureInfo track;

    public final long timeUs;

    public final OverlaySettings meta;

    public StreamEntry(TextureProducer header, GlTextureInfo track, long timeUs, OverlaySettings meta) {
        this.header = header;
        this.track = track;
        this.timeUs = timeUs;
        this.meta = meta;
    }
}
