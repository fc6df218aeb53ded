package unnamed;

/** A message for a player component: c is its target. */
public final class hl {
    public final Object c;

    public hl(Object c) {
        this.c = c;
    }
}
