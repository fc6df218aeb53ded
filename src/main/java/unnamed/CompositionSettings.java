package unnamed;

/** Settings of the whole export that input loaders take into account. */
public class CompositionSettings {
}
