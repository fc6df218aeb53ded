/*
 * Runnable that invokes one stored event on each of the host's listeners.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;

/** Tells an event to each of the host's listeners. */
public final class EventTask implements Runnable {
    public final EventHost host;
    public final ListenerSet.Event event;

    public EventTask(EventHost host, ListenerSet.Event event) {
        this.host = host;
        this.event = event;
    }

    @Override
    public void run() {
        // A copy-on-write list iterates a snapshot, so changes during delivery go unseen.
        for (Object listener : host.listeners) {
            event.invoke(listener);
        }
    }
}
