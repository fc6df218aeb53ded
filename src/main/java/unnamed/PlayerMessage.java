package unnamed;

/** A message for a player component, and the target it goes to. */
public final class PlayerMessage {
    public final Object target;

    public PlayerMessage(Object target) {
        this.target = target;
    }
}
