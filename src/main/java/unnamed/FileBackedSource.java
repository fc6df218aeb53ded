package unnamed;

import java.io.File;

/** A source read from a file. */
public class FileBackedSource {
    public final File file;

    public FileBackedSource(File file) {
        this.file = file;
    }
}
