package unnamed;

/**
 * A playback state update from the playback thread: how many operations it acknowledges, whether
 * it carries a position discontinuity and its reason, and the new state (update).
 */
public final class PendingUpdate {
    public final int operationAcks;
    public final boolean positionDiscontinuity;
    public final int discontinuityReason;
    public final PlaybackInfo update;

    public PendingUpdate(int operationAcks, boolean positionDiscontinuity, int discontinuityReason, PlaybackInfo update) {
        this.operationAcks = operationAcks;
        this.positionDiscontinuity = positionDiscontinuity;
        this.discontinuityReason = discontinuityReason;
        this.update = update;
    }
}
