/*
 * String helpers that delegate to java.lang.String.
 */
package unnamed;

public final class TextReplacer {
    private TextReplacer() {
    }

    /** Every occurrence of from replaced by to, literally and case-sensitively. */
    public static String replace(String text, String from, String to) {
        return text.replace(from, to);
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        // Compares from text length minus suffix length: "Movie.MP4", ".mp4", ignoreCase true
        // starts at 5 and matches; a longer suffix gives false.
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
