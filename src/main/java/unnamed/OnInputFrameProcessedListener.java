package unnamed;

/** Hears that an input texture has been processed, so its producer may reuse it. */
public interface OnInputFrameProcessedListener {
    void onInputFrameProcessed(int texId);
}
