package unnamed;

public final class KeyValues {
    private KeyValues() {
    }

    /** The map entry key to value; note that the value comes first. */
    public static KeyValue pair(Object value, Object key) {
        return new KeyValue(key, value);
    }
}
