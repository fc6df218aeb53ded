package unnamed;

/** The selection parameters the items are scored with. */
public class SampleHandler {
}
