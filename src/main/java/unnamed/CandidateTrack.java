package unnamed;

/**
 * A video track as candidate: within the constraints (descending) and the renderer's capabilities
 * (hasKey), its format key, its value to sort by (bitrate) and its rank (pixel count).
 */
public class CandidateTrack {
    public final boolean descending;
    public final boolean hasKey;
    public final Object key;
    public final int sortValue;
    public final int rank;

    public CandidateTrack(boolean descending, boolean hasKey, Object key, int sortValue, int rank) {
        this.descending = descending;
        this.hasKey = hasKey;
        this.key = key;
        this.sortValue = sortValue;
        this.rank = rank;
    }

    /** The preferences other than quality: supported first, then within the constraints. */
    public static int compareRecords(CandidateTrack first, CandidateTrack second) {
        return CompareChain.startWith(Boolean.compare(first.hasKey, second.hasKey))
                .thenInt(first.descending ? 1 : 0, second.descending ? 1 : 0)
                .finish();
    }
}
