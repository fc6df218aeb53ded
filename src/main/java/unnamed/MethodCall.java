package unnamed;

/** Creates the GL objects (framebuffers) that shader programs draw into. */
public interface MethodCall {
}
