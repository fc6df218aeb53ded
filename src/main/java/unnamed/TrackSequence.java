package unnamed;

import java.util.List;

/** Clips played one after another (media3's EditedMediaItemSequence). */
public final class TrackSequence {
    public final BufferAllocator clips;

    public TrackSequence(int flags, List clips) {
        this.clips = BufferAllocator.copyOf(clips);
    }
}
