package unnamed;

/**
 * Shows a placeholder timeline for a source until the source reports its own (media3's
 * MaskingMediaSource); lazyPreparation defers preparing the source until a period is created.
 */
public final class WrappingSource {
    public Timeline timeline;

    public WrappingSource(SourceBase source, boolean lazyPreparation) {
    }
}
