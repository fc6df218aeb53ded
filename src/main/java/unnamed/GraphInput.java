package unnamed;

import androidx.media3.common.Format;
import androidx.media3.decoder.DecoderInputBuffer;

/**
 * Where an exporter takes its input samples: getInputBuffer() hands out an empty buffer,
 * queueInputBuffer() queues it once filled, onMediaItemChanged(...) announces the next media item.
 */
public interface GraphInput {
    boolean queueInputBuffer();

    void onMediaItemChanged(MediaClip item, long durationUs, Format trackFormat, boolean isLast);

    DecoderInputBuffer getInputBuffer();
}
