package unnamed;

/** A task run on the frame processing thread; its failure is reported, not thrown. */
public interface BackgroundTask {
    void run() throws Exception;
}
