package unnamed;

/**
 * What an export writes to, the muxer that the sample exporters write their output tracks to: the
 * output source, the executor, the output surface, the muxer mode, the appended output and the
 * context.
 */
public final class MuxerWrapper {
    public MuxerWrapper(Object source, Object executor, Object surface, int mode, Object appendedOutput, Object context) {
    }
}
