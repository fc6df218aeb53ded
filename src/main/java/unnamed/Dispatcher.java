package unnamed;

/** The player as its analytics see it: the timeline now and the uid of the playing period. */
public final class Dispatcher {
    public AudioSource currentTimeline;
    public Object currentPeriodUid;

    public AudioSource snapshot() {
        return currentTimeline;
    }
}
