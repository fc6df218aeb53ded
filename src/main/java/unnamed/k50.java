package unnamed;

/**
 * A listener as a listener set holds it: a is the listener, b collects the event flags since the
 * last iteration, c tells that an iteration-finished event is due, d that it was released.
 */
public final class k50 {
    public final Object a;
    public SelectionBuilder b = new SelectionBuilder();
    public boolean c;
    public boolean d;

    public k50(Object a) {
        this.a = a;
    }
}
