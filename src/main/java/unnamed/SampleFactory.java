package unnamed;

/** Creates the selectable items of a track group for a renderer. */
public interface SampleFactory {
    ReadOnlyList create(int rendererIndex, SampleBatch group, int[] formatSupport);
}
