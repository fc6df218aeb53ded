package unnamed;

/** Leads from an export's internals to the session that owns it. */
public final class Route {
    public final Object owner;

    public Route(Object owner) {
        this.owner = owner;
    }
}
