package unnamed;

/**
 * Carries a cause and an integer code through ErrorWithCode; it adds no behaviour.
 */
public final class CaptionExtractionException extends ErrorWithCode {
    public CaptionExtractionException(Exception exc, int code) {
        super(exc, code);
    }
}
