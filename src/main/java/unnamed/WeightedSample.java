package unnamed;

/** A size and its weight. */
public class WeightedSample {
    public final int width;
    public final float weight;

    public WeightedSample(int width, float weight) {
        this.width = width;
        this.weight = weight;
    }
}
