package unnamed;

/** Tells an event to each of the host's listeners. */
public final class EventTask implements Runnable {
    public final EventHost host;
    public final PlayerEvent event;

    public EventTask(EventHost host, PlayerEvent event) {
        this.host = host;
        this.event = event;
    }

    @Override
    public void run() {
        for (Object listener : host.listeners) {
            event.invoke(listener);
        }
    }
}
