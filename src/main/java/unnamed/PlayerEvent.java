package unnamed;

/** An event for a player's listeners: invoke tells it to one of them. */
public interface PlayerEvent {
    void invoke(Object listener);
}
