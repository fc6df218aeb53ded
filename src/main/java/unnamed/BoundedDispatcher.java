package unnamed;

import java.util.ArrayDeque;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Runs tasks on its parent dispatcher with at most parallelism of them at once (kotlinx's
 * LimitedDispatcher): each worker is a DispatchRunnable that drains the queue.
 */
public final class BoundedDispatcher extends CoroutineDispatcher {
    public final TaskDispatcher parent;
    public final int parallelism;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private int runningWorkers;

    public BoundedDispatcher(TaskDispatcher parent, int parallelism) {
        this.parent = parent;
        this.parallelism = parallelism;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        synchronized (queue) {
            queue.addLast(block);
            if (runningWorkers >= parallelism) {
                return;
            }
            runningWorkers++;
        }
        Runnable task = nextTask();
        if (task != null) {
            parent.dispatch(this, new DispatchRunnable(this, task));
        }
    }

    /** The next queued task, or null when the queue is empty; the worker asking then stops. */
    public Runnable nextTask() {
        synchronized (queue) {
            Runnable task = queue.pollFirst();
            if (task == null) {
                runningWorkers--;
            }
            return task;
        }
    }
}
