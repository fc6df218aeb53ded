/*
 * Immutable hash set that keeps its elements twice: elements holds the iteration order, and table
 * is an open-addressing hash table for lookups. The hash code is precomputed and passed in, and
 * the first size entries of elements are the contents.
 */
package unnamed;

import com.google.common.collect.UnmodifiableIterator;

public final class RegularImmutableSet extends ReadOnlySet {
    /**
     * Shared empty instance. Its zero-length table makes contains return false without hashing.
     */
    public static final RegularImmutableSet EMPTY;
    public static final Object[] EMPTY_ARRAY;
    public final transient Object[] elements;
    public final transient int hash;
    /**
     * For contains to stop on a miss, the probe sequence must reach a null slot.
     */
    public final transient Object[] table;
    public final transient int mask;
    public final transient int size;

    static {
        Object[] empty = new Object[0];
        EMPTY_ARRAY = empty;
        EMPTY = new RegularImmutableSet(0, 0, 0, empty, empty);
    }

    public RegularImmutableSet(int hash, int mask, int size, Object[] elements, Object[] table) {
        this.elements = elements;
        this.hash = hash;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final boolean contains(Object object) {
        if (object != null) {
            Object[] table = this.table;
            if (table.length != 0) {
                // Null is never a member, and an empty table answers false before any hashing.
                int index = Hashing.smear(object);
                // Open addressing: probe the following slots until a match or an empty slot.
                while (true) {
                    // The mask wraps the probe index back into the table range after each
                    // increment.
                    index &= this.mask;
                    Object candidate = table[index];
                    if (candidate == null) {
                        return false;
                    }
                    if (candidate.equals(object)) {
                        return true;
                    }
                    index++;
                }
            }
        }
        return false;
    }

    @Override
    public final int copyIntoArray(int offset, Object[] target) {
        Object[] elements = this.elements;
        int size = this.size;
        System.arraycopy(elements, 0, target, offset, size);
        return offset + size;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final UnmodifiableIterator iterator() {
        // Iteration goes through the list view, so it follows the order of the elements array, not
        // the table.
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final int internalArrayEnd() {
        return this.size;
    }

    @Override
    public final ReadOnlyList createAsList() {
        Object[] elements = this.elements;
        // The list view is limited to size entries, matching internalArrayEnd.
        return ReadOnlyList.asImmutableList(elements, this.size);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
