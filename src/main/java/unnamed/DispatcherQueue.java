package unnamed;

/** A main dispatcher and the one it hands immediate work to (linked), if any. */
public final class DispatcherQueue {
    public final DispatcherQueue linked;

    public DispatcherQueue(DispatcherQueue linked) {
        this.linked = linked;
    }
}
