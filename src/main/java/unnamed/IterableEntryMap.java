/*
 * Keeps entries in a HashMap plus a linked list from head to tail, and bases equality, hash code
 * and text form on walking that list in order. Each iterator it hands out is also stored as a weak
 * key in iteratorRegistry, so being registered does not by itself keep an iterator alive.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class IterableEntryMap implements Iterable {
    public MapNode head;
    public MapNode tail;
    public final WeakHashMap iteratorRegistry = new WeakHashMap();
    public int size = 0;
    public final HashMap entries = new HashMap();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof IterableEntryMap)) {
            return false;
        }
        IterableEntryMap that = (IterableEntryMap) other;
        // Differing sizes fail at once; otherwise entries are compared pairwise in list order, so
        // the same entries in another order are unequal.
        if (this.size != that.size) {
            return false;
        }
        Iterator thisIterator = iterator();
        Iterator thatIterator = that.iterator();
        while (thisIterator.hasNext() && thatIterator.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) thisIterator.next();
            Object thatEntry = thatIterator.next();
            if ((thisEntry == null && thatEntry != null) || (thisEntry != null && !thisEntry.equals(thatEntry))) {
                return false;
            }
        }
        // Both iterators must run out together; one ending first means the maps are unequal.
        return !thisIterator.hasNext() && !thatIterator.hasNext();
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            // Summing entry hashes gives equal maps, with the same entries in the same order, the
            // same value; an empty map hashes to 0.
            hash += ((Map.Entry) iterator.next()).hashCode();
        }
        return hash;
    }

    @Override
    public final Iterator iterator() {
        EntryIterator iter = new EntryIterator(this.head, this.tail, 0);
        this.iteratorRegistry.put(iter, Boolean.FALSE);
        return iter;
    }

    @Override
    public final String toString() {
        StringBuilder append = new StringBuilder("[");
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            append.append(((Map.Entry) iterator.next()).toString());
            if (iterator.hasNext()) {
                append.append(", ");
            }
        }
        return append.append("]").toString();
    }
}
