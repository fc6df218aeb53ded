package unnamed;

/** A byte offset added to the positions of a stream that starts inside a larger file. */
public final class ByteOffset {
    public long amount;

    public ByteOffset(long amount) {
        this.amount = amount;
    }
}
