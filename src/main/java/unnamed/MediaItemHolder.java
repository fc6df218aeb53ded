package unnamed;

/** A playlist entry as the player last saw it: its timeline. */
public final class MediaItemHolder {
    public Timeline timeline;

    public MediaItemHolder(Timeline timeline) {
        this.timeline = timeline;
    }
}
