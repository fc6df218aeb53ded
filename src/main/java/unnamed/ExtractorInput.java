package unnamed;

/**
 * Peek methods move only the peek position. resetPeek returns it to getPosition, and read and skip
 * methods advance both.
 */
public interface ExtractorInput extends hg {

    int skip(int length);

    boolean peekOptional(byte[] target, int offset, int length, boolean allowEndOfInput);

    long getLength();

    int peek(byte[] target, int offset, int length);

    long getPosition();

    void resetPeek();

    void advancePeek(int length);

    boolean readOptional(byte[] target, int offset, int length, boolean allowEndOfInput);

    long getPeekPosition();

    void readFully(byte[] target, int offset, int length);

    void peekFully(byte[] target, int offset, int length);

    void skipFully(int length);
}
