package unnamed;

import androidx.media3.common.Effect;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** A video effect that draws its overlays over every frame, in list order (media3 OverlayEffect). */
public final class OverlayEffectSet implements Effect {
    public final ImmutableList overlays;

    public OverlayEffectSet(List overlays) {
        this.overlays = ImmutableList.copyOf(overlays);
    }
}
