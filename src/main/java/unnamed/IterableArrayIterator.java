/*
 * Walks the owner's iterables array from index 0 up to size and returns a new iterator for each
 * one, so a concatenation can drain them in turn.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Yields, in order, a fresh iterator over each of a concatenation's iterables. */
public final class IterableArrayIterator implements Iterator {
    public final ConcatIterable owner;
    public final int size;
    public int position;

    public IterableArrayIterator(ConcatIterable owner, int size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public boolean hasNext() {
        return position < size;
    }

    @Override
    public Iterator next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // The post-increment reads the current slot and then advances, so position counts the
        // iterators already handed out.
        return owner.iterables[position++].iterator();
    }
}
