package unnamed;

/**
 * An export in progress (media3's Transformer): its result so far (config), its last failure, the
 * composition it exports, the pending trim step and the state of its trim optimisation (0 idle,
 * 1-6 steps).
 */
public final class ExportSession {
    /** What the export has produced so far. */
    public static final class Config {
        public final ItemBuilder entryBuilder = ItemBuilders.builder();
        public String audioEncoderName;
        public String videoEncoderName;
        public int mode;
    }

    public final Config config = new Config();
    public Object lastError;
    public int state;
    public ClipComposition sequence;
    public ExportOp pendingOp;

    public ExportSession(ClipComposition sequence) {
        this.sequence = sequence;
    }

    /** Ends the current step: the export is complete and the session idle again. */
    public static void advance(ExportSession session) {
        session.state = 0;
        session.pendingOp = null;
    }
}
