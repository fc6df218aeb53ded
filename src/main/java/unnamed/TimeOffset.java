package unnamed;

/** A byte offset added to the positions of a stream that starts inside a larger file. */
public final class TimeOffset {
    public long amount;

    public TimeOffset(long amount) {
        this.amount = amount;
    }
}
