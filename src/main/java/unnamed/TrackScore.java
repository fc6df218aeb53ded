/*
 * Orders audio tracks by integer score; compareTo casts, so a non-TrackScore argument throws
 * ClassCastException.
 */
package unnamed;

/** An audio track's score; higher is better. */
public class TrackScore implements Comparable {
    public final int score;

    public TrackScore(int score) {
        this.score = score;
    }

    public int compareWith(TrackScore other) {
        // Integer.compare cannot overflow.
        return Integer.compare(score, other.score);
    }

    @Override
    public int compareTo(Object other) {
        return compareWith((TrackScore) other);
    }
}
