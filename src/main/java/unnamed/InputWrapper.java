package unnamed;

/** A registered input and whether its first data has been processed. */
public final class InputWrapper {
    public final SampleInput input;
    public boolean processedFirstData;

    public InputWrapper(SampleInput input) {
        this.input = input;
    }
}
