package unnamed;

import android.os.Handler;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.TransferListener;

import java.util.HashMap;

/**
 * A media source made of child sources (media3's CompositeMediaSource): it prepares each child
 * under an id and maps the children's periods, times and indexes to its own.
 */
public abstract class CompositeMediaSource {
    public TransferListener transferListener;
    public Handler handler;
    public final HashMap<Object, SourceDelegate> children = new HashMap<>();

    public abstract void prepareSource(TransferListener transferListener);

    /** Prepares a child; its timeline refreshes arrive in onSourceInfoRefreshed under the id. */
    public final void prepareChild(Object id, SourceDelegate child) {
        children.put(id, child);
        child.prepareSource(timeline -> onSourceInfoRefreshed(id, child, timeline));
    }

    public abstract MediaPeriodId wrapPeriodInfo(Object id, MediaPeriodId childInfo);

    public abstract long getAdjustedTime(long childTimeUs, Object id);

    public abstract int getAdjustedIndex(int childIndex, Object id);

    public abstract void onSourceInfoRefreshed(Object id, SourceDelegate child, Timeline timeline);

    public abstract void updateMediaItem(MediaItem mediaItem);

    public abstract boolean isEnabled();

    public abstract Timeline getTimeline();

    public abstract MediaItem getMediaItem();
}
