package unnamed;

/** The caller's continuation held across a suspension. */
public class CallerContinuation {
}
