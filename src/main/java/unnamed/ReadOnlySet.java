package unnamed;

import com.google.common.collect.UnmodifiableIterator;

import java.util.AbstractSet;

/**
 * An immutable set (Guava's ImmutableSet). copyIntoArray copies the elements into an array,
 * internalArray/internalArrayStart/internalArrayEnd give the array they sit in with its start and
 * end, isPartialView tells a partial view, createAsList builds the list view and asList caches it.
 */
public abstract class ReadOnlySet extends AbstractSet {
    private transient ReadOnlyList asList;

    @Override
    public abstract UnmodifiableIterator iterator();

    public abstract int copyIntoArray(int offset, Object[] target);

    public abstract Object[] internalArray();

    public abstract int internalArrayStart();

    public abstract int internalArrayEnd();

    public abstract boolean isPartialView();

    public abstract ReadOnlyList createAsList();

    public ReadOnlyList asList() {
        ReadOnlyList result = asList;
        if (result == null) {
            result = createAsList();
            asList = result;
        }
        return result;
    }
}
