package unnamed;

import java.util.ListIterator;

/** A list iterator that does not support set() or add() (nor remove()). */
public abstract class ReadOnlyListIterator extends cz0 implements ListIterator {
    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
