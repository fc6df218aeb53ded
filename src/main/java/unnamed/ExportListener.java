package unnamed;

import java.io.File;

/**
 * Reports an export to its callback as an ExportOutcome: on completion the output file and the
 * duration held by durationSeconds, on error the error text after the partial output file is
 * deleted.
 */
public final class ExportListener implements ExportEngine.Listener {
    public final IntHolder durationSeconds;
    public final ValueMapper callback;
    public final File outputFile;

    public ExportListener(IntHolder durationSeconds, ValueMapper callback, File outputFile) {
        this.durationSeconds = durationSeconds;
        this.callback = callback;
        this.outputFile = outputFile;
    }

    @Override
    public void onCompleted(String outputPath, long durationUs) {
        callback.map(new ExportOutcome(true, outputFile.getAbsolutePath(), durationSeconds.value, null, 0));
    }

    @Override
    public void onError(String outputPath, Exception error) {
        try {
            outputFile.delete();
        } catch (Exception ignored) {
        }
        String message = error.getMessage();
        callback.map(new ExportOutcome(false, null, 0, message == null ? "ساخت فایل ویدیو ناموفق بود." : message, 6));
    }
}
