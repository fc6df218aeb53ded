package unnamed;

/** An export operation in progress and its phase. */
public final class ExportOp {
    public int phase;

    public ExportOp(int phase) {
        this.phase = phase;
    }
}
