package unnamed;

import androidx.media3.common.Format;
import androidx.media3.extractor.text.SubtitleParser;

/** The factory that supports no format; its cue replacement behaviour is merge (1). */
public final class UnsupportedSubtitleParserFactory implements CodecSelector {
    @Override
    public SubtitleParser create(Format format) {
        throw new IllegalArgumentException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public boolean supportsFormat(Format format) {
        return false;
    }

    @Override
    public int getCueReplacementBehavior(Format format) {
        return 1;
    }
}
