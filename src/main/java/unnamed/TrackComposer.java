package unnamed;

/** The internal side of an export: its session and the names of the audio and video encoders used. */
public final class TrackComposer {
    public final SessionHolder sessionHolder;
    public KeyValue descriptor;

    public TrackComposer(SessionHolder sessionHolder, KeyValue descriptor) {
        this.sessionHolder = sessionHolder;
        this.descriptor = descriptor;
    }
}
