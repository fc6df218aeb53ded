package unnamed;

/** Marks a handler that runs when a coroutine is cancelled. */
public interface nd0 {
}
