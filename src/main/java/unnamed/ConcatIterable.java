package unnamed;

import java.util.Iterator;

public final class ConcatIterable extends ChainableIterable {
    public final Iterable[] iterables;

    public ConcatIterable(Iterable[] iterables) {
        this.iterables = iterables;
    }

    @Override
    public final Iterator iterator() {
        IterableArrayIterator sources = new IterableArrayIterator(this, this.iterables.length);
        ConcatenatedIterator iterator = new ConcatenatedIterator();
        // Starting empty makes the first hasNext move on to the first source.
        iterator.current = EmptyIterator.INSTANCE;
        iterator.sources = sources;
        return iterator;
    }
}
