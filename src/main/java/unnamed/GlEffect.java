package unnamed;

/** A video effect; isNoOp tells whether it leaves a frame of the given size unchanged. */
public interface GlEffect extends androidx.media3.common.Effect {
    boolean isNoOp(int width, int height);
}
