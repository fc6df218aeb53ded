package unnamed;

/** Holds the export session that a finished transformation reports to. */
public final class SessionHolder {
    public final Object session;

    public SessionHolder(Object session) {
        this.session = session;
    }
}
