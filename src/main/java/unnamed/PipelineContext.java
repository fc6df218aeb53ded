package unnamed;

/** The analytics' queue tracker and the player it tracks. */
public final class PipelineContext {
    public final PipelineState state;
    public final Dispatcher dispatcher;

    public PipelineContext(PipelineState state, Dispatcher dispatcher) {
        this.state = state;
        this.dispatcher = dispatcher;
    }
}
