package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The effects applied to one clip (media3 Effects). The first list holds the audio processors,
 * the second the video effects (overlays, motion); MediaClip reads them under the field names
 * timelineEffects and audioEffects.
 */
public final class EffectList {
    public final ImmutableList timelineEffects;
    public final ImmutableList audioEffects;

    public EffectList(List audioProcessors, List videoEffects) {
        this.timelineEffects = ImmutableList.copyOf(audioProcessors);
        this.audioEffects = ImmutableList.copyOf(videoEffects);
    }
}
