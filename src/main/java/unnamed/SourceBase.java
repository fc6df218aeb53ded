package unnamed;

/** A media source that a wrapping source prepares. */
public interface SourceBase {
}
