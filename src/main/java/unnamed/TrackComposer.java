package unnamed;

/** The internal side of an export: its session and the names of the audio and video encoders used. */
public final class TrackComposer {
    public final SessionHolder sessionHolder;
    public KeyValue encoderNames;

    public TrackComposer(SessionHolder sessionHolder, KeyValue encoderNames) {
        this.sessionHolder = sessionHolder;
        this.encoderNames = encoderNames;
    }
}
