package unnamed;

/**
 * Mutable boolean box, shared by the orb's touch events: true once a touch has moved far enough to
 * be a drag.
 */
public final class DragFlag {
    public boolean value;
}
