package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the entries of a linked map from start to end (kind 0 ascending through after, else
 * descending through before).
 */
public final class EntryIterator implements Iterator {
    public MapNode next;
    public final MapNode end;
    public final int kind;

    public EntryIterator(MapNode start, MapNode end, int kind) {
        this.next = start;
        this.end = end;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public MapNode next() {
        MapNode result = next;
        if (result == null) {
            throw new NoSuchElementException();
        }
        next = result == end ? null : kind == 0 ? result.after : result.before;
        return result;
    }
}
