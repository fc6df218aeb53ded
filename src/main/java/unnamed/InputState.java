package unnamed;

import java.util.Objects;

/** An audio format: sample rate, channel count and PCM encoding; UNSET before any is known. */
public final class InputState {
    public static final InputState UNSET = new InputState(-1, -1, -1);

    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public InputState(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InputState)) {
            return false;
        }
        InputState that = (InputState) other;
        return sampleRate == that.sampleRate && channelCount == that.channelCount && encoding == that.encoding;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sampleRate, channelCount, encoding);
    }
}
