package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorOutput;

/**
 * A reader of one elementary stream inside a transport stream, under the names its readers use:
 * packetStarted(pesTimeUs, flags) starts a packet at a time, packetFinished(boolean) ends one, seek()
 * drops the partial state.
 */
public interface ElementaryStreamReader {
    void packetFinished(boolean isEndOfInput);

    void packetStarted(long pesTimeUs, int flags);

    void consume(ParsableByteArray data) throws androidx.media3.common.ParserException;

    void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator);

    void seek();
}
