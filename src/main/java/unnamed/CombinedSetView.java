package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/** A live view of the union of two sets: the first's elements, then the second's not in the first. */
public final class CombinedSetView extends AbstractSet {
    public final Set set1;
    public final Set set2;

    public CombinedSetView(Set set1, Set set2) {
        this.set1 = set1;
        this.set2 = set2;
    }

    @Override
    public int size() {
        int size = set1.size();
        for (Object element : set2) {
            if (!set1.contains(element)) {
                size++;
            }
        }
        return size;
    }

    @Override
    public boolean contains(Object element) {
        return set1.contains(element) || set2.contains(element);
    }

    @Override
    public Iterator iterator() {
        Iterator first = set1.iterator();
        Iterator second = set2.iterator();
        return new Iterator() {
            private Object next;
            private boolean ready;

            @Override
            public boolean hasNext() {
                if (ready) {
                    return true;
                }
                if (first.hasNext()) {
                    next = first.next();
                    ready = true;
                    return true;
                }
                while (second.hasNext()) {
                    Object element = second.next();
                    if (!set1.contains(element)) {
                        next = element;
                        ready = true;
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                ready = false;
                return next;
            }
        };
    }

    @Override
    public boolean add(Object element) {
        throw new UnsupportedOperationException();
    }
}
