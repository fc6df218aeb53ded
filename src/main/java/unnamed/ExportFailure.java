package unnamed;

/**
 * A failed export (media3 Transformer's ExportException): the cause and an error code such as 1000
 * (unspecified), 2000 (input/output) or 7003 (muxing append).
 */
public final class ExportFailure extends Exception {
    public final int code;

    public ExportFailure(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public static ExportFailure create(Throwable cause, int code) {
        return new ExportFailure("Asset loader error", cause, code);
    }

    /** A failure while setting up the audio processing of an input. */
    public static ExportFailure createForAudioProcessing(Throwable cause, String message) {
        return new ExportFailure(message, cause, 6001);
    }
}
