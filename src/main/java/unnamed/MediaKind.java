/*
 * Enumerates two media kinds, each carrying an int code in value: IMAGE 0, VIDEO 1.
 */
package unnamed;

public enum MediaKind {
    IMAGE(0),
    VIDEO(1);

    public final int value;

    public static final TaggedFunction lookup;

    private MediaKind(int frameSize) {
        this.value = frameSize;
    }

    static {
        lookup = new TaggedFunction(28);
    }
}
