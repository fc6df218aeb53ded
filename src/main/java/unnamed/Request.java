package unnamed;

/** A finished export step as reported: its route to the session and the encoder names (audio, video). */
public final class Request {
    public final Route route;
    public final KeyValue descriptor;

    public Request(Route route, KeyValue descriptor) {
        this.route = route;
        this.descriptor = descriptor;
    }
}
