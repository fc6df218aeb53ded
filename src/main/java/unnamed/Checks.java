/*
 * Static guards that throw IllegalArgumentException or IllegalStateException when the given
 * condition is false and return normally otherwise.
 */
package unnamed;

/** Argument and state checks that throw when their condition fails. */
public final class Checks {
    private Checks() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The message becomes the exception's detail text.
     */
    public static void checkArgument(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
