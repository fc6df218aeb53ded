/*
 * Clamps a value to min..max for int, long, float and double alike.
 */
package unnamed;

/** The value, or the nearer bound when it lies outside min..max. */
public final class MathUtils {
    private MathUtils() {
    }

    public static int clamp(int value, int min, int max) {
        // min is tested first, so when min > max the result depends on value: clamp(5, 10, 3)
        // gives 10 and clamp(12, 10, 3) gives 3.
        return value < min ? min : Math.min(value, max);
    }

    public static long clamp(long value, long min, long max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
