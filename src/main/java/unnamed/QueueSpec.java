package unnamed;

import androidx.media3.common.GlObjectsProvider;

/** A GL shader program in a chain: takes input frames and gives back the frames it is done with. */
public interface QueueSpec {
    void queueInputFrame(GlObjectsProvider glObjectsProvider, TrackMetadata inputTexture, long presentationTimeUs);

    void releaseOutputFrame(TrackMetadata outputTexture);

    void signalEndOfCurrentInputStream();

    void flush();
}
