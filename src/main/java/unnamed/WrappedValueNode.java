/*
 * Wraps a ValueNode via BaseNode and hands it out through getNode; clone returns whatever copy
 * returns.
 */
package unnamed;

public final class WrappedValueNode extends BaseNode implements NodeProvider {
    @Override
    public final ValueNode getNode() {
        return this.node;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public WrappedValueNode(ValueNode valueNode) {
        super(valueNode);
    }
}
