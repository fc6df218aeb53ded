package unnamed;

/** A callable as reflection describes it. */
public interface ReflectionDescriptor {
}
