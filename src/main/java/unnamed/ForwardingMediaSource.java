/*
 * Wraps exactly one child in a composite source. Timeline, media item, enabled state and media
 * item updates go straight to the child, times and indices pass through unchanged, and period ids
 * go through transformInfo. Preparing records the transfer listener and builds a Handler on the
 * calling thread's Looper, so that thread must have one, before preparing the child. Subclasses
 * must handle child timeline refreshes.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Assertions;
import androidx.media3.datasource.TransferListener;

public abstract class ForwardingMediaSource extends CompositeMediaSource {
    public final SourceDelegate source;

    public ForwardingMediaSource(SourceDelegate source) {
        this.source = source;
    }

    @Override
    public final void prepareSource(TransferListener transferListener) {
        this.transferListener = transferListener;
        int sdkInt = Utils.SDK_INT;
        Looper looper = Looper.myLooper();
        Assertions.checkNotNull(looper);
        handler = new Handler(looper, null);
        prepareChildSource();
    }

    public void prepareChildSource() {
        // The child is registered under a null key, and the key parameters below are ignored.
        prepareChild(null, source);
    }

    @Override
    public final MediaPeriodId wrapPeriodInfo(Object key, MediaPeriodId info) {
        return transformInfo(info);
    }

    @Override
    public final long getAdjustedTime(long time, Object key) {
        return time;
    }

    @Override
    public final int getAdjustedIndex(int index, Object key) {
        return index;
    }

    @Override
    public final void onSourceInfoRefreshed(Object key, SourceDelegate source, Timeline timeline) {
        onChildSourceInfoRefreshed(timeline);
    }

    /**
     * Identity by default; override to rewrite child period ids.
     */
    public MediaPeriodId transformInfo(MediaPeriodId ogInfo) {
        return ogInfo;
    }

    public abstract void onChildSourceInfoRefreshed(Timeline timeline);

    @Override
    public void updateMediaItem(MediaItem mediaItem) {
        source.updateMediaItem(mediaItem);
    }

    @Override
    public final boolean isEnabled() {
        return source.isEnabled();
    }

    @Override
    public final Timeline getTimeline() {
        return source.getTimeline();
    }

    @Override
    public final MediaItem getMediaItem() {
        return source.getMediaItem();
    }
}
