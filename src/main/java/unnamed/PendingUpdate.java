package unnamed;

/**
 * A playback state update from the playback thread: how many operations it acknowledges, whether
 * it carries a position discontinuity and its reason, and the new state (update).
 */
public final class PendingUpdate {
    public final int count;
    public final boolean resetPosition;
    public final int resetPositionUs;
    public final Object update;

    public PendingUpdate(int count, boolean resetPosition, int resetPositionUs, Object update) {
        this.count = count;
        this.resetPosition = resetPosition;
        this.resetPositionUs = resetPositionUs;
        this.update = update;
    }
}
