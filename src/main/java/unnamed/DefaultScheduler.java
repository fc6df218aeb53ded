package unnamed;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorsKt;

/** The dispatcher used for delays when no main dispatcher is chosen: the default pool. */
public final class DefaultScheduler extends TaskDispatcher {
    public static final DefaultScheduler INSTANCE = new DefaultScheduler();

    private DefaultScheduler() {
        super(ExecutorsKt.asExecutor(Dispatchers.getDefault()));
    }
}
