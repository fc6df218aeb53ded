/*
 * Wraps an array of Iterables as a FluentIterable. Each iterator() call builds a fresh
 * ConcatenatedIterator fed by an IterableArrayIterator over the whole array.
 */
package unnamed;

import com.google.common.collect.FluentIterable;

import java.util.Collections;
import java.util.Iterator;

public final class ConcatIterable extends FluentIterable {
    public final Iterable[] iterables;

    public ConcatIterable(Iterable[] iterables) {
        // The array is stored without copying, so later changes to its elements show up in
        // iterators created afterwards.
        this.iterables = iterables;
    }

    @Override
    public final Iterator iterator() {
        IterableArrayIterator sources = new IterableArrayIterator(this, this.iterables.length);
        ConcatenatedIterator iterator = new ConcatenatedIterator();
        // The current iterator starts as an empty iterator rather than null, so nothing is pending
        // from any source at the start.
        iterator.current = Collections.emptyIterator();
        iterator.sources = sources;
        return iterator;
    }
}
