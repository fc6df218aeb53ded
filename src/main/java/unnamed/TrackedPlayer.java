package unnamed;

/** The player as its analytics see it: the timeline now and the uid of the playing period. */
public final class TrackedPlayer {
    public Timeline currentTimeline;
    public Object currentPeriodUid;

    public Timeline getCurrentTimeline() {
        return currentTimeline;
    }
}
