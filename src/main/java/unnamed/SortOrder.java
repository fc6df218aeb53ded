/*
 * Wraps a comparator: compare passes both arguments to it unchanged, and reverse returns a new
 * wrapper around Collections.reverseOrder of that same comparator, leaving this one intact.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;

/** An order that can be reversed (Guava's Ordering). */
public final class SortOrder implements Comparator {
    public final Comparator comparator;

    public SortOrder(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object left, Object right) {
        return comparator.compare(left, right);
    }

    @SuppressWarnings("unchecked")
    public SortOrder reverse() {
        return new SortOrder(Collections.reverseOrder(comparator));
    }
}
