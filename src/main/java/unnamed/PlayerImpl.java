package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The application side of a player (media3's ExoPlayerImpl) as its update task sees it: the
 * operations not yet acknowledged, the discontinuity waiting to be reported, the seek target, the
 * playlist's entries, and the playback state that applyUpdate replaces.
 */
public final class PlayerImpl {
    public int pendingOperations;
    public int pendingDiscontinuityReason;
    public boolean pendingDiscontinuity;
    public PlaybackInfo playbackInfo;
    public int pendingWindowIndex;
    public long pendingPositionUs;
    public final List periodHolders = new ArrayList();
    public final PeriodInfo reusablePeriod = new PeriodInfo();

    public PlayerImpl(PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    /** Takes the new playback state. */
    public void applyUpdate(PlaybackInfo newPlaybackInfo, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityStartUs) {
        playbackInfo = newPlaybackInfo;
    }
}
