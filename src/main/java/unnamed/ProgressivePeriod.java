package unnamed;

/**
 * A period of progressive media (media3's ProgressiveMediaPeriod) as its posted tasks see it: the
 * seek map it reports, its duration and liveness, and the listeners it tells.
 */
public final class ProgressivePeriod {
    /** Hears the source's duration, seekability and liveness. */
    public interface SourceListener {
        void onSourceInfo(long durationUs, boolean isSeekable, boolean isLive);
    }

    public SeekMap displaySeekMap;
    public Object initialSeekMap;
    public long durationUs;
    public boolean isLive;
    public boolean isLengthKnown;
    public int dataType;
    public boolean isListening;
    public boolean stopped;
    public boolean disposed;
    public boolean prepared;
    public SourceListener sourceListener;
    public PeriodCallback callback;

    /** Finishes preparation once the seek map is known. */
    public void refreshState() {
        if (disposed || prepared || displaySeekMap == null) {
            return;
        }
        prepared = true;
        if (callback != null) {
            callback.onPrepared(this);
        }
    }
}
