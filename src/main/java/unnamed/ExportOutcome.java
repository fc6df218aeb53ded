package unnamed;

/**
 * The outcome of a video export (burnVideoSubtitles, renderStoryboardMp4): success, the output file,
 * its duration in whole seconds, or an error text. TaggedTask kinds 6 and 8 send these four values
 * to Dart.
 */
public final class ExportOutcome {
    public final boolean success;
    public final String filePath;
    public final int durationSec;
    public final String error;

    /**
     * defaultsMask marks the arguments the caller left at their defaults (2: filePath null, 4:
     * durationSec 0). Callers pass those default values themselves, so it is not read.
     */
    public ExportOutcome(boolean success, String filePath, int durationSec, String error, int defaultsMask) {
        this.success = success;
        this.filePath = filePath;
        this.durationSec = durationSec;
        this.error = error;
    }
}
