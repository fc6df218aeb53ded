package unnamed;

/** Hears which transformation each track ended up using; i(request) reports one. */
public class vh0 {
    public gx0 lastRequest;

    public void i(gx0 request) {
        lastRequest = request;
    }
}
