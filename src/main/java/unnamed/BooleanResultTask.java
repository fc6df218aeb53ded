package unnamed;

/** Answers a call with a boolean on the thread it runs on (posted to the UI thread). */
public final class BooleanResultTask implements Runnable {
    public final MethodChannel.Result reply;
    public final boolean value;

    public BooleanResultTask(MethodChannel.Result reply, boolean value) {
        this.reply = reply;
        this.value = value;
    }

    @Override
    public void run() {
        reply.success(value);
    }
}
