package unnamed;

import androidx.media3.common.FlagSet;

/**
 * A listener as a listener set holds it: the listener, the event flags collected since the last
 * iteration, whether an iteration-finished event is due, and whether it was released.
 */
public final class ListenerHolder {
    public final Object listener;
    public FlagSet.Builder flags = new FlagSet.Builder();
    public boolean needsIterationFinishedEvent;
    public boolean released;

    public ListenerHolder(Object listener) {
        this.listener = listener;
    }
}
