package unnamed;

/** The size of the frames that are fed in. */
public final class SampleOutput {
    public final int width;
    public final int height;

    public SampleOutput(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
