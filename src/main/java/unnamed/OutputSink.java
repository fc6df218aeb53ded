package unnamed;

/**
 * The audio processors that the mixed audio goes through: configure(format) sets the format they
 * get, start() makes them ready for it.
 */
public final class OutputSink {
    public InputState inputFormat = InputState.UNSET;
    public boolean started;

    public OutputSink(ReadOnlyList processors) {
    }

    public void configure(InputState format) {
        inputFormat = format;
        started = false;
    }

    public void start() {
        started = true;
    }
}
