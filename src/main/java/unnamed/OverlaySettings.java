package unnamed;

import android.util.Pair;

/**
 * Where an overlay sits on the video frame (media3 OverlaySettings): the point of the frame the
 * overlay is anchored to and the point of the overlay placed there, both in -1..1 with y up, and
 * the overlay's scale.
 */
public final class OverlaySettings {
    public final Pair backgroundFrameAnchor;
    public final Pair overlayFrameAnchor;
    public final Pair scale;

    /** defaultsMask is the Kotlin default-arguments mask of the call; it is not read. */
    public OverlaySettings(Pair backgroundFrameAnchor, Pair overlayFrameAnchor, Pair scale, int defaultsMask) {
        this.backgroundFrameAnchor = backgroundFrameAnchor;
        this.overlayFrameAnchor = overlayFrameAnchor;
        this.scale = scale;
    }
}
