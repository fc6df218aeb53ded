package unnamed;

import androidx.media3.common.Effect;

/**
 * A video effect that sets the output frame size; the frame is scaled to cover it and cropped
 * (media3 Presentation with LAYOUT_SCALE_TO_FIT_WITH_CROP).
 */
public final class Presentation implements Effect {
    public final int width;
    public final int height;

    public Presentation(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
