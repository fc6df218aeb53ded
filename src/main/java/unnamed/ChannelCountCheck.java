package unnamed;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

/** The track selector's check of a track's channel count, as a function object (kind 0). */
public final class ChannelCountCheck {
    public ChannelCountCheck(int kind, DefaultTrackSelector owner) {
    }
}
