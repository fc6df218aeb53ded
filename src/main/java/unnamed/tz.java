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

    public abstract int g(int offset, Object[] target);

    public abstract Object[] h();

    public abstract int j();

    public abstract int i();

    public abstract boolean k();

    public abstract BufferAllocator p();

    public BufferAllocator f() {
        BufferAllocator result = asList;
        if (result == null) {
            result = p();
            asList = result;
        }
        return result;
    }
}
