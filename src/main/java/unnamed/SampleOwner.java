package unnamed;

/** The track selector whose constraints the items are checked against. */
public class SampleOwner {
}
