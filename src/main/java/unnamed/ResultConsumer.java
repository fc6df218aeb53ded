package unnamed;

/** Accepts a result. */
public interface ResultConsumer {
    void accept(Object value);
}
