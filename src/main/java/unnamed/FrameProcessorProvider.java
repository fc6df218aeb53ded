package unnamed;

/** Creates frame processors. */
public interface FrameProcessorProvider {
}
