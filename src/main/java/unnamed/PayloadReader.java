package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ts.TsPayloadReader.TrackIdGenerator;

/** Reads the payloads of one transport-stream PID. */
public interface PayloadReader {
    /** Drops any partial data; reading resumes at the next payload start. */
    void seek();

    /** Consumes one payload; bit 0 of flags marks a payload unit start. */
    void consume(int flags, ParsableByteArray data);

    void createTracks(TimestampAdjuster timestampAdjuster, ExtractorOutput output, TrackIdGenerator idGenerator);
}
