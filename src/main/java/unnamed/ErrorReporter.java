package unnamed;

/** Throwing reporters for states and arguments that must not occur. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** A state or branch that no valid input reaches. */
    public static void fail() {
        throw new IllegalStateException();
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A state that must not occur, with its message (Kotlin's error()). */
    public static void error(String message) {
        throw new IllegalStateException(message);
    }
}
