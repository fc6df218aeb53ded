package unnamed;

/** A timeline of media: its periods, looked up by uid. */
public abstract class Timeline {
    public abstract boolean isEmpty();

    /** Fills period with the period of the given uid and returns it. */
    public abstract PeriodInfo getPeriod(Object uid, PeriodInfo period);
}
