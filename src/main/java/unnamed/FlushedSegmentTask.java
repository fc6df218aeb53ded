package unnamed;

/**
 * Posted when a flush is asked for before speech began: the buffered audio is delivered as the
 * turn's segment, like SegmentReadyTask does for a detected one.
 */
public final class FlushedSegmentTask implements Runnable {
    public final int generation;
    public final RecordingCallback callback;
    public final String audioBase64;
    public final byte[] wav;

    public FlushedSegmentTask(int generation, RecordingCallback callback, String audioBase64, byte[] wav) {
        this.generation = generation;
        this.callback = callback;
        this.audioBase64 = audioBase64;
        this.wav = wav;
    }

    @Override
    public final void run() {
        // Events of a superseded capture are dropped.
        if (generation == PcmAudio.generation) {
            // The PCM after the 44-byte header runs at 32000 bytes per second; at least 1 second.
            int durationSec = Math.max(1, (wav.length - 44) / 32000);
            callback.onSegment(generation, durationSec, wav.length, audioBase64);
        }
    }
}
