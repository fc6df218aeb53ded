package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks the elements of each iterator that sources yields, one after another. */
public final class ConcatenatedIterator implements Iterator {
    /** The iterator elements are taken from now. */
    public Iterator current;
    /** Yields the iterators still to walk. */
    public Iterator sources;

    @Override
    public boolean hasNext() {
        while (!current.hasNext()) {
            if (sources == null || !sources.hasNext()) {
                return false;
            }
            current = (Iterator) sources.next();
        }
        return true;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return current.next();
    }
}
