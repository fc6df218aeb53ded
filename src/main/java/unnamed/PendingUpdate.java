package unnamed;

/**
 * A playback state update from the playback thread: how many operations it acknowledges, whether
 * it carries a position discontinuity and its reason, and the new state (update).
 */
public final class PendingUpdate {
    public final int count;
    public final boolean resetPosition;
    public final int discontinuityReason;
    public final Object update;

    public PendingUpdate(int count, boolean resetPosition, int discontinuityReason, Object update) {
        this.count = count;
        this.resetPosition = resetPosition;
        this.discontinuityReason = discontinuityReason;
        this.update = update;
    }
}
