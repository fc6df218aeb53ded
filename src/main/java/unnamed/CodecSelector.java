package unnamed;

import androidx.media3.common.Format;

public interface CodecSelector {
    /**
     * Interface fields are implicitly static final, so every implementation shares this one cache.
     */
    CodecSelector cache = new UnsupportedCodecSelector();

    SelectedTrack selectTrack(Format format);

    boolean isSupported(Format format);

    int getCapacity(Format format);
}
