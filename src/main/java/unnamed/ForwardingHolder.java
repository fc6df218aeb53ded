/*
 * Returns the format held by the ForwardingBase parent and clones through the inherited copy().
 */
package unnamed;

public final class ForwardingHolder extends ForwardingBase implements FormatHolder {

    public ForwardingHolder(FormatInfo wrapped) {
        super(wrapped);
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final FormatInfo getFormat() {
        return format;
    }
}
