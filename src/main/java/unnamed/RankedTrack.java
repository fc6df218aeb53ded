package unnamed;

/** A track with its selection priority. */
public class RankedTrack {
    public final int priority;

    public RankedTrack(int priority) {
        this.priority = priority;
    }
}
