package unnamed;

/** The value a node wraps. */
public class ValueNode {
}
