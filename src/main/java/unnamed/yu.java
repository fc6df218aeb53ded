package unnamed;

/** A function of no arguments; d() computes its value. */
public interface yu {
    Object d();
}
