package unnamed;

import java.util.concurrent.Future;

/**
 * A future (Guava's AbstractFuture) whose value field holds its result, or a FailureValue when it
 * failed.
 */
public abstract class ListenableTask implements Future {
    public volatile Object value;
}
