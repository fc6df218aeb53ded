package unnamed;

/** A property as reflection describes it. */
public interface ReflectionTarget extends ReflectionDescriptor {
}
