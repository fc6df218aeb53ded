package unnamed;

/**
 * Mutable float box, shared by the orb's touch events: a raw touch coordinate taken at ACTION_DOWN.
 */
public final class TouchOffset {
    public float value;
}
