// Stand-in for media3 ListenerSet as Transformer.Builder uses it (androidx.media3.transformer is not served):
// the export listeners, called in the order they were added.
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public final List<ExportEngine.Listener> listeners = new CopyOnWriteArrayList<>();

    public void add(ExportEngine.Listener listener) {
        listeners.add(listener);
    }
}
