package unnamed;

/** Where a media source's events come from: its window index and period. */
public final class SessionConfig {
    public final int id;
    public final MediaPeriodId element;

    public SessionConfig(int id, MediaPeriodId element) {
        this.id = id;
        this.element = element;
    }
}
