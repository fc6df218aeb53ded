package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/** A player's listeners and the queue their events wait in. */
public final class EventHost {
    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    public final EventQueue eventQueue = new EventQueue();
}
