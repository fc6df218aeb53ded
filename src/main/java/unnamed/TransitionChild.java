package unnamed;

/** A child of a transition, at its position. */
public class TransitionChild {
    /** Where a child sits. */
    public static final class Position {
        public final int offset;

        public Position(int offset) {
            this.offset = offset;
        }
    }

    public final Position position;

    public TransitionChild(Position position) {
        this.position = position;
    }
}
