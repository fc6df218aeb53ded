package unnamed;

import androidx.media3.common.Format;
import androidx.media3.decoder.DecoderInputBuffer;

/**
 * Exports the samples of one track to the muxer: getInput(...) gives the input for an item,
 * getMuxerInputFormat() the format to mux, getMuxerInputBuffer() the next buffer to mux,
 * releaseMuxerInputBuffer() releases it, isMuxerInputEnded() tells the end, release() releases all.
 */
public abstract class SampleExporter {
    public SampleExporter(Format firstInputFormat, MuxerWrapper muxer) {
    }

    public abstract GraphInput getInput(MediaClip item, Format format, int inputIndex);

    public abstract void release();

    public abstract Format getMuxerInputFormat();

    public abstract DecoderInputBuffer getMuxerInputBuffer();

    public abstract boolean isMuxerInputEnded();

    public abstract void releaseMuxerInputBuffer();
}
