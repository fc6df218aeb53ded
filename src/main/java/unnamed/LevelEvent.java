package unnamed;

/** Posted by the Smart-VAD capture thread about every 80 ms: the input level and whether speech is on. */
public final class LevelEvent implements Runnable {
    public final int generation;
    public final RecordingCallback callback;
    public final double level;
    public final boolean speaking;

    public LevelEvent(int generation, RecordingCallback callback, double level, boolean speaking) {
        this.generation = generation;
        this.callback = callback;
        this.level = level;
        this.speaking = speaking;
    }

    @Override
    public final void run() {
        // Events of a superseded capture are dropped.
        if (generation == PcmAudio.generation) {
            callback.onLevel(generation, level, speaking);
        }
    }
}
