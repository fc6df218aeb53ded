/*
 * Carries one encoded audio segment to a RecordingCallback and delivers it only while its
 * generation still equals PcmAudio.generation, so segments from an older recording are dropped.
 */
package unnamed;

public final class SegmentReadyTask implements Runnable {

    public final int generation;
    public final RecordingCallback callback;
    public final String audioBase64;
    public final int durationSec;
    public final byte[] partialPcm;

    public SegmentReadyTask(int generation, RecordingCallback callback,
                            String audioBase64, int durationSec, byte[] partialPcm) {
        this.generation = generation;
        this.callback = callback;
        this.audioBase64 = audioBase64;
        this.durationSec = durationSec;
        this.partialPcm = partialPcm;
    }

    @Override
    public final void run() {
        if (generation == PcmAudio.generation) {
            // Only the byte count of partialPcm is passed on, and the array must not be null.
            callback.onSegment(generation, durationSec, partialPcm.length, audioBase64);
        }
    }
}
