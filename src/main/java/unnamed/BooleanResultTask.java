package unnamed;

/** Answers a call with a boolean on the thread it runs on (posted to the UI thread). */
public final class BooleanResultTask implements Runnable {
    public final ReplyChannel reply;
    public final boolean value;

    public BooleanResultTask(ReplyChannel reply, boolean value) {
        this.reply = reply;
        this.value = value;
    }

    @Override
    public void run() {
        reply.success(value);
    }
}
