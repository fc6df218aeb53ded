package unnamed;

/** A failure while processing video frames. */
public class FrameProcessingError extends Exception {
    public FrameProcessingError(String message, Throwable cause) {
        super(message, cause);
    }
}
