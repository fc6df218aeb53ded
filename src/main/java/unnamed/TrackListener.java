package unnamed;

/** Hears a shader program's output side: a frame is available at a time, or the chain is released. */
public interface TrackListener {
    void onMetadataAt(TrackMetadata outputTexture, long presentationTimeUs);

    void release();
}
