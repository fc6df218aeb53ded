package unnamed;

/** The player's playback state: timeline, playing period, position and where a discontinuity starts. */
public final class PlaybackInfo {
    public final Timeline timeline;
    public final MediaPeriodId periodId;
    public final long positionUs;
    public final long discontinuityStartUs;

    public PlaybackInfo(Timeline timeline, MediaPeriodId periodId, long positionUs, long discontinuityStartUs) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.positionUs = positionUs;
        this.discontinuityStartUs = discontinuityStartUs;
    }
}
