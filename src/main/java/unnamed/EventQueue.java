package unnamed;

import java.util.ArrayDeque;

/** Events queued for the listeners; flushEvents() delivers them in order. */
public final class EventQueue {
    private final ArrayDeque<Runnable> queued = new ArrayDeque<>();
    private boolean flushing;

    /** eventFlag is the event's type, or -1 when it has none. */
    public void queueEvent(int eventFlag, Runnable task) {
        queued.add(task);
    }

    public void flushEvents() {
        if (flushing) {
            return;
        }
        flushing = true;
        try {
            Runnable task;
            while ((task = queued.poll()) != null) {
                task.run();
            }
        } finally {
            flushing = false;
        }
    }
}
