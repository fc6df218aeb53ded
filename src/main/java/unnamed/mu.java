package unnamed;

/** A font file offered by a font provider: its weight c and italic flag d. */
public final class mu {
    public final int c;
    public final boolean d;

    public mu(int c, boolean d) {
        this.c = c;
        this.d = d;
    }
}
