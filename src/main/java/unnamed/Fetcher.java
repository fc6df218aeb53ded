package unnamed;

/** The owner of a suspend fetch; a resumed continuation completes it with its result. */
public class Fetcher {
    public Object fetch(Object request, FetchContinuation continuation) {
        continuation.label &= Integer.MAX_VALUE;
        return continuation.result;
    }
}
