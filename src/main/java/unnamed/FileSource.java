/*
 * A FileBackedSource for a given File that adds nothing to its parent's behaviour.
 */
package unnamed;

import java.io.File;

public final class FileSource extends FileBackedSource {
    public FileSource(File file) {
        super(file);
    }
}
