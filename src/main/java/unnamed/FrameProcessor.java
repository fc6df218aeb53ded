package unnamed;

/** A processor of video frames on its own GL thread, as made by a FrameProcessorFactory. */
public final class FrameProcessor {
}
