package unnamed;

public final class StreamEntry {

    public final ChunkHeader header;

    public final TrackMetadata track;

    public final long timeUs;

    public final TrackDescriptor meta;

    public StreamEntry(ChunkHeader header, TrackMetadata track, long timeUs, TrackDescriptor meta) {
        this.header = header;
        this.track = track;
        this.timeUs = timeUs;
        this.meta = meta;
    }
}
