package unnamed;

/** Drops the waiting frames: kind 2 of a texture feeder (a flush), kind 3 of a frame queue (a release). */
public final class ClearTask implements BackgroundTask {
    public final int kind;
    public final Object target;

    public ClearTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        FrameConsumptionManager queue = kind == 2 ? ((TexIdTextureManager) target).queue : (FrameConsumptionManager) target;
        synchronized (queue) {
            queue.samples.clear();
        }
        if (kind == 2) {
            queue.consumer.flush();
        }
    }
}
