package unnamed;

/** Rejects changes to a collection that has been made immutable. */
public final class MapGuard {
    private MapGuard() {
    }

    public static void reportMutation() {
        throw new UnsupportedOperationException();
    }
}
