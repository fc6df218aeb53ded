package unnamed;

/** A playlist entry as the player last saw it: its timeline. */
public final class MediaItemHolder {
    public AudioSource timeline;

    public MediaItemHolder(AudioSource timeline) {
        this.timeline = timeline;
    }
}
