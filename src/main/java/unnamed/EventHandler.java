package unnamed;

/** Handles events; a marker its composite joins with StateHandler. */
public interface EventHandler {
}
