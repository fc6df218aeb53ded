package unnamed;

import java.util.Iterator;

/** An iterator that does not support remove(). */
public abstract class cz0 implements Iterator {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
