package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The effects applied to one clip (media3 Effects): the audio processors and the video effects
 * (overlays, motion).
 */
public final class EffectList {
    public final ImmutableList audioProcessors;
    public final ImmutableList videoEffects;

    public EffectList(List audioProcessors, List videoEffects) {
        this.audioProcessors = ImmutableList.copyOf(audioProcessors);
        this.videoEffects = ImmutableList.copyOf(videoEffects);
    }
}
