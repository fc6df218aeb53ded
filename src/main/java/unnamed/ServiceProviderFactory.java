package unnamed;

/** Provides an object on demand. */
public interface ServiceProviderFactory {
    Object get();
}
