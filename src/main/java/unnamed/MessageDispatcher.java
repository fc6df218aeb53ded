package unnamed;

/**
 * A period of progressive media (media3's ProgressiveMediaPeriod) as its posted tasks see it: the
 * seek map it reports, its duration and liveness, and the listeners it tells.
 */
public final class MessageDispatcher {
    /** Hears the source's duration, seekability and liveness. */
    public interface SourceListener {
        void onSourceInfo(long durationUs, boolean isSeekable, boolean isLive);
    }

    public SeekMap displaySeekMap;
    public Object initialSeekMap;
    public long durationUs;
    public boolean isLive;
    public boolean isSourceLive;
    public int targetBufferSize;
    public boolean isListening;
    public boolean stopped;
    public boolean disposed;
    public boolean prepared;
    public SourceListener sourceListener;
    public EventDispatcher eventDispatcher;

    /** Finishes preparation once the seek map is known. */
    public void refreshState() {
        if (disposed || prepared || displaySeekMap == null) {
            return;
        }
        prepared = true;
        if (eventDispatcher != null) {
            eventDispatcher.onPrepared(this);
        }
    }
}
