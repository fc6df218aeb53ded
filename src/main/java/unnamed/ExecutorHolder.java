package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * Runs frame processing tasks one after another on its executor (media3's
 * VideoFrameProcessingTaskExecutor); a task's failure goes to the error listener.
 */
public final class ExecutorHolder {
    public final ExecutorService executor;
    public final ListenerAdapter errorListener;

    public ExecutorHolder(ExecutorService executor, boolean shouldShutdownExecutor, ListenerAdapter errorListener) {
        this.executor = executor;
        this.errorListener = errorListener;
    }

    public void execute(BackgroundTask task) {
        try {
            executor.submit(new TaggedTask(19, this, task));
        } catch (RuntimeException e) {
            report(e);
        }
    }

    public void report(Exception exception) {
        errorListener.onError(exception);
    }
}
