package unnamed;

/** A result held across a suspension. */
public class PendingResult {
}
