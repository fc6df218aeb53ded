package unnamed;

/**
 * Hears which transformation each track ended up using; onTransformationRequestFinalized(request)
 * reports one.
 */
public class FallbackListener {
    public TransformationRequest lastRequest;

    public void onTransformationRequestFinalized(TransformationRequest request) {
        lastRequest = request;
    }
}
