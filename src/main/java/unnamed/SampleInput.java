package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.UnhandledAudioFormatException;

/**
 * One input of the audio graph: its item, its format and the audio format it is brought to
 * (state), which is the requested one or, when that is unset, the input's own.
 */
public final class SampleInput {
    public final AudioFormat state;

    public SampleInput(AudioFormat requested, MediaClip item, Format format)
            throws UnhandledAudioFormatException {
        AudioFormat own = new AudioFormat(format.sampleRate, format.channelCount, format.pcmEncoding);
        if (own.sampleRate == -1 || own.channelCount == -1 || own.encoding == -1) {
            throw new UnhandledAudioFormatException("Unhandled input format", own);
        }
        this.state = AudioFormat.NOT_SET.equals(requested) ? own : requested;
    }
}
