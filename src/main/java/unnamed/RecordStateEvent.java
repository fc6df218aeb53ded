package unnamed;

/** Posted by the Smart-VAD capture thread: the microphone started (state 1) or failed to open (0). */
public final class RecordStateEvent implements Runnable {
    public final int generation;
    public final int state;
    public final RecordingCallback callback;

    public RecordStateEvent(int generation, int state, RecordingCallback callback) {
        this.generation = generation;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Events of a superseded capture are dropped.
        if (generation == PcmAudio.generation) {
            callback.onState(generation, state);
        }
    }
}
