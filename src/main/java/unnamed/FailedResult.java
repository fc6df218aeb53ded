package unnamed;

import kotlinx.coroutines.CompletedExceptionally;

/** The state of a coroutine that completed with an exception (cause). */
public final class FailedResult extends CompletedExceptionally {
    public FailedResult(Throwable cause, boolean handled) {
        super(cause, handled);
    }
}
