package unnamed;

/** Maps enum numbers back to constants; kind 28 maps MediaKind values. */
public final class TaggedFunction {
    public TaggedFunction(int kind) {
    }
}
