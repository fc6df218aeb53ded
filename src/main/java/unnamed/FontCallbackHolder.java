package unnamed;

/** Holds the callback of a font request (a TypefaceListener). */
public final class FontCallbackHolder {
    public final Object callback;

    public FontCallbackHolder(Object callback) {
        this.callback = callback;
    }
}
