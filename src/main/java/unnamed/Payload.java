package unnamed;

/**
 * What an export writes to: the output source, the executor, the output surface, the muxer mode,
 * the appended output and the context.
 */
public final class Payload {
    public final Object source;
    public final Object executor;
    public final Object surface;
    public final int mode;
    public final Object appendedOutput;
    public final Object context;

    public Payload(Object source, Object executor, Object surface, int mode, Object appendedOutput, Object context) {
        this.source = source;
        this.executor = executor;
        this.surface = surface;
        this.mode = mode;
        this.appendedOutput = appendedOutput;
        this.context = context;
    }
}
