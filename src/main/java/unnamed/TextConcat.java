package unnamed;

public final class TextConcat {
    private TextConcat() {
    }

    /** Joins three strings in order, e.g. ("a", "b", "c") gives "abc". */
    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
