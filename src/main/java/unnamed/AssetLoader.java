package unnamed;

/** Loads the samples of one input for an export. */
public interface AssetLoader {
}
