package unnamed;

/**
 * The result of an export being built (media3's ExportResult.Builder): the processed inputs,
 * the encoder names, the failure and a status.
 */
public final class ExportResultBuilder {
    public ItemBuilder buffer = ItemBuilders.builder();
    public String label;
    public String description;
    public ExportFailure exportException;
    public int status;

    public void reset() {
        buffer = ItemBuilders.builder();
        label = null;
        description = null;
        exportException = null;
        status = 0;
    }
}
