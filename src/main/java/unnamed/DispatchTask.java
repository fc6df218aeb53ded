package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A runnable that delivers one of three kinds of callback, chosen by kind.
 */
public final class DispatchTask implements Runnable {
    public final int kind; // 0: handler call, 1: listener notification, other: recording error
    public final Object target;
    public final int code;
    public final Object payload;

    /**
     * This constructor always creates a recording-error task with kind 2.
     */
    public DispatchTask(int generation, RecordingCallback callback, Exception exc) {
        this.kind = 2; this.code = generation; this.target = callback; this.payload = exc;
    }

    public DispatchTask(int code, int kind, Object target, Object payload) {
        this.kind = kind; this.target = target; this.code = code; this.payload = payload;
    }

    @Override @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 0 -> ((eh0) ((hl) target).c).k(code, payload);
            case 1 -> {
                CopyOnWriteArraySet<k50> listeners = (CopyOnWriteArraySet<k50>) target;
                PlayerEvent dispatch = (PlayerEvent) payload;
                for (k50 h : listeners) {
                    // Listeners with d set are skipped. A code of -1 skips the b.a call but still
                    // flags and dispatches the listener.
                    if (!h.d) {
                        if (code != -1) h.b.add(code);
                        h.c = true;
                        dispatch.invoke(h.a);
                    }
                }
            }
            default -> {
                // Errors from an older recording generation are dropped.
                if (code == PcmAudio.generation) {
                    RecordingCallback callback = (RecordingCallback) target;
                    Exception exc = (Exception) payload;
                    String msg = exc.getMessage();
                    // A null exception message is replaced with a fixed Persian text.
                    String out = (msg != null) ? msg : "خطا در دریافت صدای میکروفون";
                    callback.onError(out, code);
                }
            }
        }
    }
}
