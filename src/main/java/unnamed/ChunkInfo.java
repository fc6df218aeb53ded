/*
 * Immutable record linking a Timeline source to an index and a timestamp in microseconds.
 */
package unnamed;

public final class ChunkInfo {

    public final Timeline source;

    public final long timestampUs;

    public final int index;

    public ChunkInfo(Timeline source, int index, long timestampUs) {
        this.source = source;
        this.index = index;
        this.timestampUs = timestampUs;
    }
}
