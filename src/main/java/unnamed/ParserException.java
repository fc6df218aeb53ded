package unnamed;

/** media3's ParserException, with the factory its readers call for a malformed container. */
public class ParserException extends androidx.media3.common.ParserException {
    public ParserException(String message, Throwable cause, boolean contentIsMalformed, int dataType) {
        super(message, cause, contentIsMalformed, dataType);
    }

    /** A malformed container (data type 1, media). */
    public static ParserException create(String message, Throwable cause) {
        return new ParserException(message, cause, true, 1);
    }
}
