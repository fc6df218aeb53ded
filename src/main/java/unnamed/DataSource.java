package unnamed;

/**
 * The reader of an Ogg stream as its seeker sees it: granules are samples, so bitrate holds the
 * stream's sample rate (granules per second).
 */
public final class DataSource {
    public final long bitrate;

    public DataSource(long bitrate) {
        this.bitrate = bitrate;
    }
}
