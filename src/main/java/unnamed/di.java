package unnamed;

/** The mixer of the audio graph's inputs; e() tells that it has mixed everything. */
public final class di {
    public boolean ended;

    public boolean e() {
        return ended;
    }
}
