package unnamed;

/** A playlist of media sources and the listener its sources' events go to. */
public final class Dispatch {
    public final Sender sender;

    public Dispatch(Sender sender) {
        this.sender = sender;
    }
}
