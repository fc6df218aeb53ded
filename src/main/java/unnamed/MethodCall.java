package unnamed;

/** Creates the GL objects (framebuffers) that shader programs draw into. */
public interface MethodCall {
    TrackMetadata createBuffersForTexture(int texId, int width, int height);
}
