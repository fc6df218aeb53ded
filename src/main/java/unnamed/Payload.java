package unnamed;

/**
 * What an export writes to: the output source, the executor, the output surface, the muxer mode,
 * the appended output and the context.
 */
public final class Payload {
    public Payload(Object source, Object executor, Object surface, int mode, Object appendedOutput, Object context) {
    }
}
