package unnamed;

/** A playlist of media sources and the listener its sources' events go to. */
public final class MediaSourceList {
    public final Sender eventListener;

    public MediaSourceList(Sender eventListener) {
        this.eventListener = eventListener;
    }
}
