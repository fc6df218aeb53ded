package unnamed;

/** Produces textures; releaseOutputTexture gives back the one shown at a time. */
public interface ChunkHeader {
    void releaseOutputTexture(long presentationTimeUs);
}
