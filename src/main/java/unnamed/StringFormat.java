package unnamed;

/** String building helpers (Kotlin string templates). */
public final class StringFormat {
    private StringFormat() {
    }

    /** The text followed by the number, e.g. ("RostamSmartVad-", 3) gives "RostamSmartVad-3". */
    public static String concat(String text, int value) {
        return text + value;
    }

    /** One step of a data class's hashCode: the text's hash added to the running hash, times the factor. */
    public static int combine(String text, int hash, int factor) {
        return (hash + text.hashCode()) * factor;
    }
}
