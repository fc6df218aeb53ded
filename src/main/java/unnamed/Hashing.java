package unnamed;

/** Hash helpers of the immutable collections. */
public final class Hashing {
    private Hashing() {
    }

    /** Spreads a hash code's bits (Murmur3 mixing) so that open-addressed tables probe evenly. */
    public static int smear(Object object) {
        int hashCode = object == null ? 0 : object.hashCode();
        return (int) (0x1b873593L * Integer.rotateLeft((int) (hashCode * 0xcc9e2d51L), 15));
    }
}
