/*
 * Sorted filtered view: ordering and range views come from the wrapped sorted set, each range
 * rewrapped with the same predicate, while first and last walk the filtered iterator.
 */
package unnamed;

import com.google.common.collect.Iterators;

import java.util.Comparator;
import java.util.SortedSet;

/** The filtered view of a sorted set, itself sorted. */
public final class FilteredSortedSet extends FilteredSet implements SortedSet {
    public FilteredSortedSet(SortedSet unfiltered, ElementFilter predicate) {
        super(unfiltered, predicate);
    }

    private SortedSet sorted() {
        return (SortedSet) unfiltered;
    }

    @Override
    public Comparator comparator() {
        return sorted().comparator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public SortedSet subSet(Object fromElement, Object toElement) {
        // The range is cut from the unfiltered set first, then filtered, so the result stays a
        // live view.
        return new FilteredSortedSet(sorted().subSet(fromElement, toElement), predicate);
    }

    @Override
    @SuppressWarnings("unchecked")
    public SortedSet headSet(Object toElement) {
        return new FilteredSortedSet(sorted().headSet(toElement), predicate);
    }

    @Override
    @SuppressWarnings("unchecked")
    public SortedSet tailSet(Object fromElement) {
        return new FilteredSortedSet(sorted().tailSet(fromElement), predicate);
    }

    @Override
    public Object first() {
        // Throws NoSuchElementException when no element passes the filter.
        return iterator().next();
    }

    @Override
    public Object last() {
        // Walks every accepted element to reach the final one; an empty view throws likewise.
        return Iterators.getLast(iterator());
    }
}
