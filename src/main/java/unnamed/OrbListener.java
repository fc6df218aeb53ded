package unnamed;

/**
 * The floating orb's static callback to the app, run just before the orb opens the app for a voice
 * chat.
 */
public interface OrbListener {
    void invoke();
}
