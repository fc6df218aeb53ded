package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.AbstractList;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * An immutable list (Guava's ImmutableList): no nulls, no changes; sub-lists are views over the
 * same elements.
 */
public abstract class ReadOnlyList extends AbstractList implements RandomAccess {
    private static final ReadOnlyList EMPTY = new RegularList(new Object[0], 0);

    /** The array the elements sit in, when they sit in one, else null. */
    public Object[] backingArray() {
        return null;
    }

    /** Index of the first element in backingArray(). */
    public int startIndex() {
        throw new UnsupportedOperationException();
    }

    /** Index past the last element in backingArray(). */
    public int endIndex() {
        throw new UnsupportedOperationException();
    }

    /** Whether this list shows part of a larger structure. */
    public boolean isPartialView() {
        return false;
    }

    /** The same as isPartialView(), under the name the sub-list view answers. */
    public boolean isView() {
        return isPartialView();
    }

    @Override
    public UnmodifiableListIterator listIterator(int index) {
        Preconditions.checkPositionIndex(index, size());
        return new UnmodifiableListIterator() {
            private int position = index;

            @Override
            public boolean hasNext() {
                return position < size();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(position++);
            }

            @Override
            public boolean hasPrevious() {
                return position > 0;
            }

            @Override
            public Object previous() {
                if (!hasPrevious()) {
                    throw new NoSuchElementException();
                }
                return get(--position);
            }

            @Override
            public int nextIndex() {
                return position;
            }

            @Override
            public int previousIndex() {
                return position - 1;
            }
        };
    }

    @Override
    public ReadOnlyList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return EMPTY;
        }
        return new SubSequence(this, fromIndex, length);
    }

    /** The list of the first length elements of elements, which must hold no null; no copy is made. */
    public static ReadOnlyList asImmutableList(Object[] elements, int length) {
        return length == 0 ? EMPTY : new RegularList(elements, length);
    }

    public static ReadOnlyList of(Object element) {
        return asImmutableList(new Object[] {Preconditions.checkNotNull(element)}, 1);
    }

    public static ReadOnlyList copyOf(Collection elements) {
        if (elements instanceof ReadOnlyList && !((ReadOnlyList) elements).isPartialView()) {
            return (ReadOnlyList) elements;
        }
        Object[] array = elements.toArray();
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return asImmutableList(array, array.length);
    }

    /** The list over the start of an array. */
    private static final class RegularList extends ReadOnlyList {
        private final Object[] array;
        private final int size;

        RegularList(Object[] array, int size) {
            this.array = array;
            this.size = size;
        }

        @Override
        public Object get(int index) {
            Preconditions.checkElementIndex(index, size);
            return array[index];
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public Object[] backingArray() {
            return array;
        }

        @Override
        public int startIndex() {
            return 0;
        }

        @Override
        public int endIndex() {
            return size;
        }
    }
}
