package unnamed;

/** The owner's check of a track's channel count, as a function object (kind 0). */
public final class SampleCounter {
    public SampleCounter(int kind, SampleOwner owner) {
    }
}
