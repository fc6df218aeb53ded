package unnamed;

/**
 * The analytics' copy of the player's period queue (media3's MediaPeriodQueueTracker): the queue
 * (items), the playing (first) and reading (target) periods, the period the player reports
 * (current), a reusable period and the timeline last applied.
 */
public final class PipelineState {
    public ReadOnlyList items = ReadOnlyList.copyOf(java.util.Collections.emptyList());
    public MediaPeriodId first;
    public MediaPeriodId target;
    public MediaPeriodId current;
    public PeriodInfo period = new PeriodInfo();
    public Timeline timeline;

    /** The queued period that the player is playing: the one with its period uid, else the first. */
    public static MediaPeriodId findCurrentPlayerMediaPeriodInQueue(TrackedPlayer player, ReadOnlyList queue, MediaPeriodId playing, PeriodInfo period) {
        for (Object item : queue) {
            MediaPeriodId periodId = (MediaPeriodId) item;
            if (periodId.uid != null && periodId.uid.equals(player.currentPeriodUid)) {
                return periodId;
            }
        }
        return playing;
    }

    /** Takes the player's current timeline for the queued periods. */
    public void apply(Timeline currentTimeline) {
        timeline = currentTimeline;
    }
}
