package unnamed;

/** Keys for indexed entries. */
public final class Keys {
    private Keys() {
    }

    /** The boxed key of an index; equal indexes give equal keys. */
    public static Object keyFor(int index) {
        return Integer.valueOf(index);
    }
}
