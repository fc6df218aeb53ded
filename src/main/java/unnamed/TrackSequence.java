package unnamed;

import java.util.List;

/** Clips played one after another (media3's EditedMediaItemSequence). */
public final class TrackSequence {
    public final ReadOnlyList clips;

    public TrackSequence(int flags, List clips) {
        this.clips = ReadOnlyList.copyOf(clips);
    }
}
