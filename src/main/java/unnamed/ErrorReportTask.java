package unnamed;

public final class ErrorReportTask implements Runnable {

    public final int generation;
    public final RecordingCallback callback;
    public final String message;
    public final int category;
    public final byte[] partialPcm;

    public ErrorReportTask(int generation, RecordingCallback callback,
                           String message, int category, byte[] partialPcm) {
        this.generation = generation;
        this.callback = callback;
        this.message = message;
        this.category = category;
        this.partialPcm = partialPcm;
    }

    @Override
    public final void run() {
        // The report is delivered only while its generation is still the current one. Reports from
        // a superseded recording are ignored.
        if (generation == PcmAudio.generation) {
            // partialPcm must be non-null. Only its length is passed on.
            callback.reportError(generation, category, partialPcm.length, message);
        }
    }
}
