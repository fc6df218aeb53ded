package unnamed;

/** A codec held across a suspension. */
public class MediaCodecRef {
}
