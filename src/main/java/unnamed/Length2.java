package unnamed;

/** A size and its weight. */
public class Length2 {
    public final int width;
    public final float weight;

    public Length2(int width, float weight) {
        this.width = width;
        this.weight = weight;
    }
}
