package unnamed;

public final class NumberParser {
    private NumberParser() {
    }

    /** The decimal integer in text, or null when text is null or not one. */
    public static Integer parseInteger(String text) {
        try {
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long parseLong(String text) {
        try {
            return text == null ? null : Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
