package unnamed;

/** The analytics' queue tracker and the player it tracks. */
public final class PipelineContext {
    public final PipelineState state;
    public final TrackedPlayer player;

    public PipelineContext(PipelineState state, TrackedPlayer player) {
        this.state = state;
        this.player = player;
    }
}
