package unnamed;

/** Where a media source's events come from: its window index and period. */
public final class EventParameters {
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;

    public EventParameters(int windowIndex, MediaPeriodId mediaPeriodId) {
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }
}
