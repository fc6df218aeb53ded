package unnamed;

import com.google.common.collect.Sets;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/** A live view of the union of two sets (Guava's Sets.union). */
public final class CombinedSetView extends AbstractSet {
    private final Set union;

    public CombinedSetView(Set set1, Set set2) {
        union = Sets.union(set1, set2);
    }

    @Override
    public Iterator iterator() {
        return union.iterator();
    }

    @Override
    public int size() {
        return union.size();
    }
}
