/*
 * Kotlin-style text helpers over String and CharSequence: trimming, blank checks, substring search
 * with optional case folding, prefix truncation and splitting on several delimiters. isBlank is
 * built on trim, and contains on indexOf.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** The text without leading and trailing whitespace (Character.isWhitespace). */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        // Both loops stop when start meets end, so an all-whitespace text gives an empty
        // subsequence rather than crossed indices.
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    public static String trimEnd(String text, char c) {
        int end = text.length();
        // Only trailing copies of c are removed, e.g. ("a//", '/') gives "a"; leading and inner
        // copies stay.
        while (end > 0 && text.charAt(end - 1) == c) {
            end--;
        }
        return text.substring(0, end);
    }

    public static boolean isBlank(CharSequence text) {
        return trim(text).length() == 0;
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        return indexOf(text, part.toString(), 0, ignoreCase, 0) >= 0;
    }

    /** The index of part in text at or after start, or -1. The last argument is unused. */
    public static int indexOf(CharSequence text, String part, int start, boolean ignoreCase, int unused) {
        String s = text.toString();
        if (!ignoreCase) {
            // The case-sensitive path relies on String.indexOf, which treats a negative start as
            // 0.
            return s.indexOf(part, start);
        }
        // Each window of part's length is compared with regionMatches ignoring case; an empty part
        // matches at max(start, 0) when that is within the text.
        for (int i = Math.max(start, 0); i + part.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }

    /** The first n characters of text, or all of it when shorter. */
    public static String take(String text, int n) {
        return text.length() <= n ? text : text.substring(0, n);
    }

    /** The parts of text between the delimiters, the empty ones included. */
    public static List<String> split(CharSequence text, String[] delimiters) {
        List<String> parts = new ArrayList<>();
        String s = text.toString();
        int from = 0;
        while (true) {
            int at = -1;
            String found = null;
            for (String d : delimiters) {
                int i = s.indexOf(d, from);
                // The strict comparison means that when two delimiters occur at the same index,
                // the one earlier in the array wins.
                if (i >= 0 && (at < 0 || i < at)) {
                    at = i;
                    found = d;
                }
            }
            if (found == null) {
                // The tail after the last delimiter is always added, so "a,,b" split on "," gives
                // "a", "", "b", and a trailing delimiter adds a final empty part.
                parts.add(s.substring(from));
                return parts;
            }
            parts.add(s.substring(from, at));
            from = at + found.length();
        }
    }
}
