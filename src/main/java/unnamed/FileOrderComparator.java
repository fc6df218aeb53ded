package unnamed;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

/**
 * The app's sort orders, one per kind: 0 category totals (Map.Entry of Long) largest first, 1 vault
 * files by name, 2 flagged SMS maps by riskScore highest first, 3 cached files newest first. The
 * sorts are stable, so equal items keep their order (SMS rows stay newest first).
 */
public final class FileOrderComparator implements Comparator<Object> {
    public final int kind;

    public FileOrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                return Long.compare((Long) ((Map.Entry) b).getValue(), (Long) ((Map.Entry) a).getValue());
            case 1:
                return ((File) a).getName().compareTo(((File) b).getName());
            case 2:
                return Integer.compare((Integer) ((Map) b).get("riskScore"), (Integer) ((Map) a).get("riskScore"));
            default:
                return Long.compare(((File) b).lastModified(), ((File) a).lastModified());
        }
    }
}
