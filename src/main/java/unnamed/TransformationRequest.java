package unnamed;

/** The transformation the export was asked for, reported to the fallback listener. */
public class TransformationRequest {
}
