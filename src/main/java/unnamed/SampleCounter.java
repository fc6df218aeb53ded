package unnamed;

/** The owner's check of a track's channel count, as a function object (kind 0). */
public final class SampleCounter {
    public final int kind;
    public final SampleOwner owner;

    public SampleCounter(int kind, SampleOwner owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
