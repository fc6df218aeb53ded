package unnamed;

/**
 * Hands out track ids within a program and the format id built from them ("program/track", or
 * the track alone without a program). reset() moves on to the next id; generateNewId() checks
 * that one was handed out before its values are read.
 */
public final class TrackIdGenerator {
    public static final int ID_UNSET = Integer.MIN_VALUE;

    public final String prefix;
    public final int firstTrackId;
    public final int trackIdIncrement;
    public int trackId;
    /** The format id of the current track. */
    public String language;

    public TrackIdGenerator(int programNumber, int firstTrackId, int trackIdIncrement) {
        this.prefix = programNumber != ID_UNSET ? programNumber + "/" : "";
        this.firstTrackId = firstTrackId;
        this.trackIdIncrement = trackIdIncrement;
        this.trackId = ID_UNSET;
        this.language = "";
    }

    public void reset() {
        trackId = trackId == ID_UNSET ? firstTrackId : trackId + trackIdIncrement;
        language = prefix + trackId;
    }

    public void generateNewId() {
        if (trackId == ID_UNSET) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
