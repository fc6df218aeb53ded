package unnamed;

/** A period of a timeline: its uid and duration. */
public final class PeriodInfo {
    public Object uid;
    public long durationUs;
}
