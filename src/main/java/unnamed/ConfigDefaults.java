package unnamed;

/** The default of the coroutine configuration values. */
public final class ConfigDefaults {
    public static final int defaultValue = 0;

    private ConfigDefaults() {
    }
}
