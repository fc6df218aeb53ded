package unnamed;

/**
 * The reader of an Ogg stream as its seeker sees it: granules are samples, so sampleRate is the
 * stream's sample rate (granules per second).
 */
public final class OggStreamReader {
    public final long sampleRate;

    public OggStreamReader(long sampleRate) {
        this.sampleRate = sampleRate;
    }
}
