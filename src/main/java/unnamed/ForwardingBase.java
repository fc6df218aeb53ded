package unnamed;

/** Holds a format; copy() gives a shallow copy of the holder. */
public class ForwardingBase implements Cloneable {
    public final FormatInfo format;

    public ForwardingBase(FormatInfo format) {
        this.format = format;
    }

    public final Object copy() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
