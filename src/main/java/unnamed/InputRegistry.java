package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.UnhandledAudioFormatException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public final class InputRegistry {
    public final OutputSink outputSink;
    public ByteBuffer pendingBuffer;
    public boolean prepared;
    public boolean ended = false;
    public final ArrayList inputs = new ArrayList();
    public final AudioMixer mixer = new AudioMixer();
    public AudioFormat state = AudioFormat.NOT_SET;
    public int nextInputIndex = 0;

    /**
     * Ended requires three things: the pending buffer is drained, nextInputIndex has passed every
     * registered input, and the mixer has ended.
     */
    public final boolean isEnded() {
        return !this.pendingBuffer.hasRemaining() && this.nextInputIndex >= this.inputs.size() && this.mixer.isEnded();
    }

    /**
     * The first registered input fixes the shared state and configures and starts the output sink
     * once; later inputs are built with that state. format.pcmEncoding must not be -1.
     */
    public final SampleInput registerInput(MediaClip mediaClip, Format format) throws ExportFailure {
        Checks.checkArgument(format.pcmEncoding != -1);
        SampleInput sampleInput;
        try {
            sampleInput = new SampleInput(this.state, mediaClip, format);
            if (Objects.equals(this.state, AudioFormat.NOT_SET)) {
                AudioFormat inputState = sampleInput.state;
                this.state = inputState;
                this.outputSink.configure(inputState);
                this.outputSink.start();
            }
        } catch (UnhandledAudioFormatException e) {
            // The index in the message is the position this input would have taken.
            throw ExportFailure.createForAudioProcessing(e, "Error while registering input " + this.inputs.size());
        }
        // The input is added only after construction succeeds, so a failed registration leaves the
        // list unchanged.
        this.inputs.add(new InputWrapper(sampleInput));
        LinkedHashMap events = SharedState.events;
        // acquires and releases SharedState's lock
        synchronized (SharedState.class) {
        }
        return sampleInput;
    }

    public InputRegistry(AudioMixerFactory mixerFactory, ReadOnlyList processors) {
        mixerFactory.getClass();
        this.pendingBuffer = EncodedSampleExporter.EMPTY_BUFFER;
        this.outputSink = new OutputSink(processors);
    }
}
