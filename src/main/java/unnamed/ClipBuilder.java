package unnamed;

import androidx.media3.common.MediaItem;

/** The fields of a MediaClip, to copy one with changes (media3 EditedMediaItem.Builder). */
public final class ClipBuilder {
    public MediaItem mediaItem;
    public boolean removeAudio;
    public boolean removeVideo;
    public long durationUs;
    public int frameRate;
    public EffectList effects;
}
