package unnamed;

public interface CodecSelector {
    /**
     * Interface fields are implicitly static final, so every implementation shares this one cache.
     */
    AccessibilityCache cache = new AccessibilityCache(18);

    SelectedTrack selectTrack(TrackFormat format);

    boolean isSupported(TrackFormat format);

    int getCapacity(TrackFormat format);
}
