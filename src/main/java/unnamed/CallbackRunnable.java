package unnamed;

/**
 * Answers an orb request without the network. Kind 9, the only kind, is the preview-mode reply
 * that the orb gives when it has no sign-in token.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final ValueMapper callback;

    public CallbackRunnable(int kind, ValueMapper callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.map("حالت پیش\u200cنمایش: برای دریافت پاسخ واقعی، ابتدا در برنامه وارد حساب کاربری خود شوید.");
    }
}
