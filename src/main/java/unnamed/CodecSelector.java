package unnamed;

import androidx.media3.common.Format;
import androidx.media3.extractor.text.SubtitleParser;

/** Creates the subtitle parser for a format it supports (media3 SubtitleParser.Factory). */
public interface CodecSelector {
    /**
     * Interface fields are implicitly static final, so every implementation shares this one cache.
     */
    CodecSelector cache = new UnsupportedSubtitleParserFactory();

    SubtitleParser create(Format format);

    boolean supportsFormat(Format format);

    int getCueReplacementBehavior(Format format);
}
