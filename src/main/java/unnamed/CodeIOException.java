/*
 * IOException that wraps a cause and carries an integer code in a public final field.
 */
package unnamed;

import java.io.IOException;

public class CodeIOException extends IOException {
    public final int code;

    public CodeIOException(Throwable th, int i) {
        super(th);
        this.code = i;
    }
}
