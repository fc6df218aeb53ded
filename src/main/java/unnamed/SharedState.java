package unnamed;

import java.util.LinkedHashMap;

/** The trace of export events, by component; guarded by this class's lock. */
public final class SharedState {
    public static final LinkedHashMap events = new LinkedHashMap();

    private SharedState() {
    }
}
