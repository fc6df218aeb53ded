/*
 * Static setup reads the kotlinx.coroutines.main.delay system property and touches scheduler and
 * dispatcher singletons depending on its value. The locals are discarded, and DELAY_MODE stays 0
 * on every path.
 */
package unnamed;

public abstract class MainDispatcherConfig {
    public static final int DELAY_MODE;

    static {
        DELAY_MODE = 0;
        int defaults = ConfigDefaults.defaultValue;
        String property = null;
        try {
            // A SecurityException leaves property null, which is handled the same as an unset
            // property.
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignored) {
        }
        // parseBoolean is true only for "true" in any case, so an unset property or any other text
        // takes the first branch.
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            DefaultScheduler scheduler = DefaultScheduler.INSTANCE;
        } else {
            TaskDispatcher defaultDispatcher = DispatcherDefaults.defaultDispatcher;
            MainDispatcher dispatcher = MainDispatcherLoader.dispatcher;
            MainDispatcher immediate = dispatcher != null ? dispatcher.immediate : null;
            if (dispatcher == null) {
                DefaultScheduler scheduler = DefaultScheduler.INSTANCE;
            }
        }
    }
}
