package unnamed;

/** Passes a playlist entry's source events on to the playlist's listener (target is the playlist). */
public final class ForwardingListener {
    public final MediaSourceList target;

    public ForwardingListener(MediaSourceList target) {
        this.target = target;
    }
}
