/*
 * Runnable that carries one deferred call, chosen by kind. Kind 0 calls handleMessage on a player
 * message's target, and kind 1 dispatches an event over a listener set. Any other kind reports a
 * recording error to a RecordingCallback. The three-argument constructor fixes kind at 2, while
 * the other takes kind explicitly.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;

import java.util.concurrent.CopyOnWriteArraySet;

public final class DispatchTask implements Runnable {
    public final int kind; // 0: handler call, 1: listener notification, other: recording error
    public final Object target;
    public final int code;
    public final Object payload;

    /**
     * Kind 2 reaches the default branch of run, with the recording generation stored in code.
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
            // The handler receives code as the message type and payload as the message object.
            case 0 -> ((MessageTarget) ((PlayerMessage) target).target).handleMessage(code, payload);
            case 1 -> {
                CopyOnWriteArraySet<ListenerHolder> listeners = (CopyOnWriteArraySet<ListenerHolder>) target;
                ListenerSet.Event event = (ListenerSet.Event) payload;
                for (ListenerHolder holder : listeners) {
                    // Released listeners are skipped. A code of -1 adds no flag but still marks the
                    // listener as due an iteration-finished event and dispatches to it.
                    if (!holder.released) {
                        if (code != -1) holder.flags.add(code);
                        holder.needsIterationFinishedEvent = true;
                        event.invoke(holder.listener);
                    }
                }
            }
            default -> {
                // Errors tagged with an older generation are dropped, so only the session whose
                // generation is still current gets onError.
                if (code == PcmAudio.generation) {
                    RecordingCallback callback = (RecordingCallback) target;
                    Exception exc = (Exception) payload;
                    String msg = exc.getMessage();
                    // Falls back to a fixed Persian message when the exception carries none.
                    String out = (msg != null) ? msg : "خطا در دریافت صدای میکروفون";
                    callback.onError(out, code);
                }
            }
        }
    }
}
