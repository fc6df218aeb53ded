package unnamed;

import android.content.Context;

/** A service bound to the application context. */
public final class ContextBoundService {
    public final Context context;

    public ContextBoundService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
