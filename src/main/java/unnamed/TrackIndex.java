package unnamed;

/** The duration in whole seconds that an export reports when it completes. */
public final class TrackIndex {
    public int value;
}
