/*
 * Runs one of three deferred operations on a ProgressivePeriod, chosen by opcode, so the work can
 * be posted as a Runnable. Opcode 0 marks the period stopped, opcode 1 refreshes its state, and
 * any other opcode asks the callback to continue loading.
 */
package unnamed;

public final class ProgressivePeriodTask implements Runnable {
    public final int opcode;
    public final ProgressivePeriod target;

    public ProgressivePeriodTask(ProgressivePeriod messageDispatcher, int opcode) {
        this.opcode = opcode;
        this.target = messageDispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int opcode = this.opcode;
        ProgressivePeriod messageDispatcher = this.target;
        switch (opcode) {
            case 0:
                messageDispatcher.stopped = true;
                return;
            case 1:
                messageDispatcher.refreshState();
                return;
            default:
                // A disposed period is skipped silently.
                if (!messageDispatcher.disposed) {
                    PeriodCallback callback = messageDispatcher.callback;
                    // Fails fast when no callback is set.
                    callback.getClass();
                    callback.onContinueLoadingRequested(messageDispatcher);
                    return;
                }
                return;
        }
    }
}
