package unnamed;

/** A registered input. */
public final class InputWrapper {
    public InputWrapper(SampleInput input) {
    }
}
