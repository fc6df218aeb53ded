package unnamed;

/** Finds the window extensions through the class loader a. */
public final class le {
    public final ClassLoader a;

    public le(ClassLoader a) {
        this.a = a;
    }
}
