package unnamed;

/** Maps a time to the points in the stream to seek to. */
public interface SeekMap {
    boolean isSeekable();

    ValuePair getSeekPoints(long timeUs);

    long getDurationUs();
}
