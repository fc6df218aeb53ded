package unnamed;

import java.io.IOException;

/** Seeks within a stream whose pages carry granule positions (media3's OggSeeker). */
public interface OggSeeker {
    /** The seek map once the stream's length in granules is known, else null. */
    SeekMap createSeekMap();

    /**
     * Advances the search: returns the byte position to continue reading from, -1 when done, or
     * -(granule + 2) for the granule of the page the input now stands before.
     */
    long findPosition(ExtractorInput input) throws IOException;

    void startSeek(long targetGranule);
}
