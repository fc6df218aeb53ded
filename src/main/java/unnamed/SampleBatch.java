package unnamed;

/** A group of tracks of the same content: length tracks. */
public class SampleBatch {
    public final int length;

    public SampleBatch(int length) {
        this.length = length;
    }
}
