/*
 * A read-only window of length elements over a parent ReadOnlyList, starting at offset, and
 * sharing the parent's backing array. Index i maps to parent index i + offset. For example, with
 * offset 3 and length 4, get(2) reads parent.get(5).
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.ListIterator;

public final class SubSequence extends ReadOnlyList {
    public final transient int offset;
    public final transient int length;
    public final ReadOnlyList parent;

    public SubSequence(ReadOnlyList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object get(int i) {
        Preconditions.checkElementIndex(i, this.length);
        // Only the local index is range-checked against length; the shifted index relies on the
        // parent's own check.
        return this.parent.get(i + this.offset);
    }

    @Override
    public final Object[] backingArray() {
        return this.parent.backingArray();
    }

    @Override
    public final int endIndex() {
        // Positions are absolute within the shared backing array, so the parent's startIndex is
        // added to offset.
        return this.parent.startIndex() + this.offset + this.length;
    }

    @Override
    public final int startIndex() {
        return this.parent.startIndex() + this.offset;
    }

    @Override
    public final boolean isView() {
        return true;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final ReadOnlyList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
        ReadOnlyList abstractRandomList = this.parent;
        int start = this.offset;
        // The range is shifted into parent coordinates, so nested views do not stack. With offset
        // 3, subList(1, 3) becomes parent.subList(4, 6).
        return abstractRandomList.subList(fromIndex + start, toIndex + start);
    }
}
