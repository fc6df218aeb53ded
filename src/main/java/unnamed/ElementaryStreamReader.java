package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ts.TsPayloadReader.TrackIdGenerator;

/**
 * A reader of one elementary stream inside a transport stream, as in media3:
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
