package unnamed;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

/**
 * A selectable audio track: where it sits (renderer, group, index), the parameters and format
 * support it is scored with, and its channel-count check.
 */
public final class AudioTrackInfo {
    public AudioTrackInfo(int rendererIndex, TrackGroup group, int trackIndex,
            DefaultTrackSelector.Parameters parameters, int formatSupport, boolean flag,
            ChannelCountCheck channelCountCheck, int offset) {
    }
}
