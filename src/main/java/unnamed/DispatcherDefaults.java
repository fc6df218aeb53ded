/*
 * Exposes the shared default-pool scheduler as the default dispatcher.
 */
package unnamed;

/** The default dispatcher. */
public final class DispatcherDefaults {
    public static final TaskDispatcher defaultDispatcher = DefaultScheduler.INSTANCE;

    private DispatcherDefaults() {
    }
}
