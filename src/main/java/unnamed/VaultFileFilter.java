package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the vault's section files (name.rlearn), so the stats leave out a ".rlearn.tmp" file
 * that an interrupted save left behind.
 */
public final class VaultFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".rlearn");
    }
}
