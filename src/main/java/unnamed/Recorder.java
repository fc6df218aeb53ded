package unnamed;

/**
 * The result of an export being built (media3's ExportResult.Builder): the processed inputs,
 * the encoder names, the failure and a status.
 */
public final class Recorder {
    public ItemBuilder buffer = ItemBuilders.builder();
    public String label;
    public String description;
    public ExportFailure colorInfo;
    public int status;

    public void reset() {
        buffer = ItemBuilders.builder();
        label = null;
        description = null;
        colorInfo = null;
        status = 0;
    }
}
