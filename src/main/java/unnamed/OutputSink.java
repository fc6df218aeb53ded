package unnamed;

import androidx.media3.common.audio.AudioProcessor.AudioFormat;

/**
 * The audio processors that the mixed audio goes through: configure(format) sets the format they
 * get, start() makes them ready for it.
 */
public final class OutputSink {
    public AudioFormat inputFormat = AudioFormat.NOT_SET;
    public boolean started;

    public OutputSink(ReadOnlyList processors) {
    }

    public void configure(AudioFormat format) {
        inputFormat = format;
        started = false;
    }

    public void start() {
        started = true;
    }
}
