package unnamed;

import androidx.media3.common.MediaItem;

import java.util.function.Consumer;

/** A child media source: its item, its timeline, and the preparation that reports new timelines. */
public interface SourceDelegate {
    /** Starts preparing; each new timeline of the source goes to onTimelineRefreshed. */
    void prepareSource(Consumer<Timeline> onTimelineRefreshed);

    void updateMediaItem(MediaItem mediaItem);

    boolean isEnabled();

    Timeline getTimeline();

    MediaItem getMediaItem();
}
