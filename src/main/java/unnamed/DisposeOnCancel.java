package unnamed;

/**
 * Holds one handle and shows it in toString.
 */
public final class DisposeOnCancel
        implements
        nd0 {
    
    public final ul handle;

    public DisposeOnCancel(ul handle) {
        super();
        this.handle = handle;
    }

    @Override
    public final String toString() {
        return "DisposeOnCancel[" + this.handle + "]";
    }
}
