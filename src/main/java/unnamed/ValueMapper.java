package unnamed;

/**
 * Maps one value to another; both sides are untyped Object.
 */
public interface ValueMapper extends FunctionMarker {
    Object map(Object value);
}
