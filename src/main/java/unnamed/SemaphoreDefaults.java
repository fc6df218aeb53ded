package unnamed;

/** The constants of the semaphore's segment queue: slots per segment and the cancelled marker. */
public final class SemaphoreDefaults {
    public static final int SEGMENT_SIZE = 16;
    public static final Object CANCELLED = new Object();

    private SemaphoreDefaults() {
    }
}
