package unnamed;

public final class StreamEntry {

    public final ChunkHeader header;

    public final TrackMetadata track;

    public final long timeUs;

    public final OverlaySettings meta;

    public StreamEntry(ChunkHeader header, TrackMetadata track, long timeUs, OverlaySettings meta) {
        this.header = header;
        this.track = track;
        this.timeUs = timeUs;
        this.meta = meta;
    }
}
