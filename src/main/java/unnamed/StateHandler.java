package unnamed;

/** Handles state; a marker its composite joins with EventHandler. */
public interface StateHandler {
}
