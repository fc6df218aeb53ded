package unnamed;

/** Hears a shader program's input side: an input frame was processed, or it flushed. */
public interface TrackSession {
    void flush();

    void onMetadata(TrackMetadata inputTexture);
}
