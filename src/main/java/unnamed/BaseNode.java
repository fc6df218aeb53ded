package unnamed;

/** Holds a value node; copy() gives a shallow copy of the holder. */
public class BaseNode implements Cloneable {
    public final ValueNode node;

    public BaseNode(ValueNode node) {
        this.node = node;
    }

    public final Object copy() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
