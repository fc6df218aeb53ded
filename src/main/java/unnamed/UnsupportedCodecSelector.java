package unnamed;

import androidx.media3.common.Format;

/** The selector that supports no format; its replacement behaviour is merge (1). */
public final class UnsupportedCodecSelector implements CodecSelector {
    @Override
    public SelectedTrack selectTrack(Format format) {
        throw new IllegalArgumentException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public boolean isSupported(Format format) {
        return false;
    }

    @Override
    public int getCapacity(Format format) {
        return 1;
    }
}
