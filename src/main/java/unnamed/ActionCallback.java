package unnamed;

/**
 * An action with no arguments, run when an orb button is pressed or a posted hand-off runs. The
 * result is ignored by the callers (Unit).
 */
public interface ActionCallback {
    Object execute();
}
