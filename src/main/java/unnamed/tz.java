package unnamed;

import java.util.AbstractSet;

/**
 * An immutable set (Guava's ImmutableSet). g copies the elements into an array, h/j/i give the
 * array they sit in with its start and end, k tells a partial view, p builds the list view and f
 * caches it.
 */
public abstract class tz extends AbstractSet {
    private transient BufferAllocator asList;

    @Override
    public abstract cz0 iterator();

    public int g(int offset, Object[] target) {
        for (Object element : this) {
            target[offset++] = element;
        }
        return offset;
    }

    public Object[] h() {
        return null;
    }

    public int j() {
        throw new UnsupportedOperationException();
    }

    public int i() {
        throw new UnsupportedOperationException();
    }

    public abstract boolean k();

    public BufferAllocator p() {
        return BufferAllocator.copyOf(this);
    }

    public BufferAllocator f() {
        BufferAllocator result = asList;
        if (result == null) {
            result = p();
            asList = result;
        }
        return result;
    }
}
