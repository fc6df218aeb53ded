package unnamed;

/** Why a waiter was cancelled. */
public class CancellationCause {
}
