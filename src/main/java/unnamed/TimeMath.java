package unnamed;

/** Time conversions; -9223372036854775807 (unset) passes through unchanged. */
public final class TimeMath {
    private static final long TIME_UNSET = -9223372036854775807L;

    private TimeMath() {
    }

    public static long toMicros(long timeMs) {
        return timeMs == TIME_UNSET ? TIME_UNSET : timeMs * 1000;
    }

    /** A time that is negative (other than unset) becomes 0. */
    public static long ensureNonNegative(long timeUs) {
        return timeUs == TIME_UNSET ? TIME_UNSET : Math.max(timeUs, 0);
    }
}
