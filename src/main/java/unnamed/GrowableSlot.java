package unnamed;

/** An element stored in a growable atomic array. */
public class GrowableSlot {
}
