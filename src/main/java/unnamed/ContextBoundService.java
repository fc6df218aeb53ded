package unnamed;

import android.content.Context;

/** A service bound to the application context. */
public final class ContextBoundService {
    public ContextBoundService(Context context) {
    }
}
