package unnamed;

/** Something to build whose result a callback waits for. */
public interface BuildRequest {
    Object build();
}
