package unnamed;

/** The analytics collector: its queue tracker. */
public final class StateHolder {
    public final PipelineContext context;

    public StateHolder(PipelineContext context) {
        this.context = context;
    }
}
