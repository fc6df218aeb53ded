package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorOutput;

/**
 * A reader of one elementary stream inside a transport stream, under the names its readers use:
 * seek(timeUs, flags) starts a packet at a time, packetStarted(boolean) ends one, reset() drops
 * the partial state.
 */
public interface ElementaryStreamReader {
    void packetStarted(boolean isStart);

    void seek(long timeUs, int flags);

    void consume(ParsableByteArray data) throws androidx.media3.common.ParserException;

    void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator);

    void reset();
}
