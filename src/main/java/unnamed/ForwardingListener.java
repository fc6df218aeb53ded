package unnamed;

/** Passes a playlist entry's source events on to the playlist's listener (target is the playlist). */
public final class ForwardingListener {
    public final Object target;

    public ForwardingListener(Object target) {
        this.target = target;
    }
}
