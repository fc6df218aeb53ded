package unnamed;

/** Gives the node it wraps. */
public interface NodeProvider {
    ValueNode getNode();
}
