package unnamed;

/** A text track's score; higher is better. */
public class SortKey {
    public final int score;

    public SortKey(int score) {
        this.score = score;
    }

    public int compareWith(SortKey other) {
        return Integer.compare(score, other.score);
    }
}
