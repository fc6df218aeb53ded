package unnamed;

/**
 * One Runnable class serves three dispatcher jobs chosen by opcode: 0 stops, 1 refreshes, any
 * other value dispatches an event.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int opcode;
    public final MessageDispatcher target;

    public DispatchRunnable2(MessageDispatcher messageDispatcher, int opcode) {
        this.opcode = opcode;
        this.target = messageDispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int opcode = this.opcode;
        MessageDispatcher messageDispatcher = this.target;
        switch (opcode) {
            case 0:
                messageDispatcher.stopped = true;
                return;
            case 1:
                messageDispatcher.refreshState();
                return;
            default:
                // A disposed dispatcher is skipped silently.
                if (!messageDispatcher.disposed) {
                    EventDispatcher eventDispatcher = messageDispatcher.eventDispatcher;
                    // Fails fast when no dispatcher is set.
                    eventDispatcher.getClass();
                    eventDispatcher.dispatch(messageDispatcher);
                    return;
                }
                return;
        }
    }
}
