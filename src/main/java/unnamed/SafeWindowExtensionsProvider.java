package unnamed;

/** Finds the window extensions through the class loader. */
public final class SafeWindowExtensionsProvider {
    public final ClassLoader loader;

    public SafeWindowExtensionsProvider(ClassLoader loader) {
        this.loader = loader;
    }
}
