package unnamed;

/** A key event waiting for its handlers: how many have still to answer and whether one took it. */
public final class KeyEventHolder {
    public int pendingCount;
    public boolean handled;
    public final Object target;
    public final Object keyEvent;

    public KeyEventHolder(int pendingCount, Object target, Object keyEvent) {
        this.pendingCount = pendingCount;
        this.target = target;
        this.keyEvent = keyEvent;
    }
}
