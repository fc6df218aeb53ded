package unnamed;

import java.io.File;

/**
 * Reports an export to its callback as an ExportOutcome: on completion the output file and the
 * duration held by session, on error the error text after the partial output file is deleted.
 */
public final class ExportListener implements ExportEngine.Listener {
    public final TrackIndex session;
    public final ValueMapper callback;
    public final File outputFile;

    public ExportListener(TrackIndex session, ValueMapper callback, File outputFile) {
        this.session = session;
        this.callback = callback;
        this.outputFile = outputFile;
    }

    @Override
    public void onCompleted(String outputPath, long durationUs) {
        callback.map(new ExportOutcome(true, outputFile.getAbsolutePath(), session.value, null, 0));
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
