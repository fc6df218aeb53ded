/*
 * Declares the byte-input contract on top of DataReader: reading, peeking and skipping bytes into
 * a target array at an offset, optional variants taking allowEndOfInput, and length, position and
 * peek-position accessors.
 */
package unnamed;

import androidx.media3.common.DataReader;

import java.io.IOException;

public interface ExtractorInput extends DataReader {

    int skip(int length) throws IOException;

    boolean peekOptional(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    long getLength();

    int peek(byte[] target, int offset, int length);

    long getPosition();

    void resetPeek();

    void advancePeek(int length) throws IOException;

    boolean readOptional(byte[] target, int offset, int length, boolean allowEndOfInput);

    long getPeekPosition();

    void readFully(byte[] target, int offset, int length);

    void peekFully(byte[] target, int offset, int length);

    void skipFully(int length) throws IOException;
}
