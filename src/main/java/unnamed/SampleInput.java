package unnamed;

import androidx.media3.common.Format;

/**
 * One input of the audio graph: its item, its format and the audio format it is brought to
 * (state), which is the requested one or, when that is unset, the input's own.
 */
public final class SampleInput {
    public final InputState state;

    public SampleInput(InputState requested, MediaClip item, Format format) throws InputException {
        InputState own = new InputState(format.sampleRate, format.channelCount, format.pcmEncoding);
        if (own.sampleRate == -1 || own.channelCount == -1 || own.encoding == -1) {
            throw new InputException("Unhandled input format", own);
        }
        this.state = InputState.UNSET.equals(requested) ? own : requested;
    }
}
