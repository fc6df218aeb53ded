package unnamed;

/**
 * Marks a handler that runs when a coroutine is cancelled (kotlinx's CancelHandler, without its
 * invoke(Throwable)).
 */
public interface CancelHandler {
}
