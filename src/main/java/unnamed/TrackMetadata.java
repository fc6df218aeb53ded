package unnamed;

/** A GL texture with its framebuffer, renderbuffer and size (media3's GlTextureInfo); -1 means none. */
public final class TrackMetadata {
    public final int texId;

    public TrackMetadata(int texId, int fboId, int rboId, int width, int height) {
        this.texId = texId;
    }
}
