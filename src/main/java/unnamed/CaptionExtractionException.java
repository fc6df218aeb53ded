package unnamed;

/**
 * Carries a cause and an integer code through CodeIOException; it adds no behaviour.
 */
public final class CaptionExtractionException extends CodeIOException {
    public CaptionExtractionException(Exception exc, int code) {
        super(exc, code);
    }
}
