package unnamed;

import java.io.File;

/** A source read from a file. */
public class FileBackedSource {
    public FileBackedSource(File file) {
    }
}
