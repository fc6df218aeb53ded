package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An export (media3's Transformer) as its error task sees it: its result builder, its state (0 idle,
 * 1-6 trim steps), the pending request and result, what it exports and where to, and the queue of
 * events for its listeners.
 */
public final class Session {
    /** Hears that an export failed. */
    public interface ErrorListener {
        void onError(ExportResultBuilder result, ExportFailure failure);
    }

    public final ExportResultBuilder recorder = new ExportResultBuilder();
    public int state;
    public Object pendingRequest;
    public Object pendingResult;
    public Job job;
    public Object source;
    public Object executor;
    public Object surface;
    public Object context;
    public final EventQueue listener = new EventQueue();
    public final CopyOnWriteArrayList<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    /** Starts exporting job to output from the given time. */
    public void start(Job job, MuxerWrapper output, Object surface, long startTimeUs) {
        this.job = job;
        this.surface = surface;
    }
}
