package unnamed;

/** Maps enum numbers back to constants; kind 28 maps MediaKind values. */
public final class TaggedFunction {
    public final int kind;

    public TaggedFunction(int kind) {
        this.kind = kind;
    }

    /** The constant with the given number, or null when there is none. */
    public Object findValueByNumber(int number) {
        if (kind == 28) {
            for (MediaKind mediaKind : MediaKind.values()) {
                if (mediaKind.value == number) {
                    return mediaKind;
                }
            }
        }
        return null;
    }
}
