package unnamed;

import java.util.Map;

/** Answers a call with a map on the thread it runs on (posted to the UI thread). */
public final class UiResultPoster implements Runnable {
    public final MethodChannel.Result reply;
    public final Map result;
    public final int kind;

    public UiResultPoster(MethodChannel.Result reply, Map result, int kind) {
        this.reply = reply;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        reply.success(result);
    }
}
