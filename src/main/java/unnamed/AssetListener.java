package unnamed;

/** Hears what an input loader finds and when it fails. */
public interface AssetListener {
}
