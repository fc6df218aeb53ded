/*
 * Immutable description of one clip: its media item, which track kinds to drop, duration, frame
 * rate and effects. toBuilder copies every field into a ClipBuilder so a changed copy can be made.
 * resolveTimestamp works out a clip's output duration from the audio processors and the kept
 * tracks.
 */
package unnamed;

import androidx.media3.common.Effect;
import androidx.media3.common.MediaItem;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.util.Assertions;

import com.google.common.collect.UnmodifiableListIterator;

public final class MediaClip {
    public final MediaItem mediaItem;
    public final boolean removeAudio;
    public final boolean removeVideo;
    public final long durationUs;
    public final int frameRate;
    public final EffectList effects;

    public MediaClip(MediaItem mediaItem, boolean removeAudio, boolean removeVideo, long durationUs, int frameRate, EffectList effectList) {
        // At least one track kind must remain; passing true for both throws
        // IllegalArgumentException with this message.
        Assertions.checkArgument(!removeAudio || !removeVideo, "Audio and video cannot both be removed");
        this.mediaItem = mediaItem;
        this.removeAudio = removeAudio;
        this.removeVideo = removeVideo;
        this.durationUs = durationUs;
        this.frameRate = frameRate;
        this.effects = effectList;
    }

    public final ClipBuilder toBuilder() {
        ClipBuilder clipBuilder = new ClipBuilder();
        clipBuilder.mediaItem = this.mediaItem;
        clipBuilder.removeAudio = this.removeAudio;
        clipBuilder.removeVideo = this.removeVideo;
        clipBuilder.durationUs = this.durationUs;
        clipBuilder.frameRate = this.frameRate;
        // The builder gets the same EffectList reference, not a separate list.
        clipBuilder.effects = this.effects;
        return clipBuilder;
    }

    public final long resolveTimestamp(long timeUs) {
        long adjustedUs;
        boolean removeAudio = this.removeAudio;
        EffectList effectList = this.effects;
        if (removeAudio) {
            // A removed track contributes Long.MIN_VALUE + 1, so the final max always picks the
            // other track's value.
            adjustedUs = -9223372036854775807L;
        } else {
            // Audio processors apply in list order, each taking the previous result.
            UnmodifiableListIterator it = effectList.audioProcessors.listIterator(0);
            adjustedUs = timeUs;
            while (it.hasNext()) {
                adjustedUs = ((AudioProcessor) it.next()).getDurationAfterProcessorApplied(adjustedUs);
            }
        }
        if (this.removeVideo) {
            timeUs = -9223372036854775807L;
        } else {
            // Video effects only get a null check here; timeUs is returned unchanged.
            UnmodifiableListIterator it2 = effectList.videoEffects.listIterator(0);
            while (it2.hasNext()) {
                ((Effect) it2.next()).getClass();
            }
        }
        // Result is the longer of the audio-adjusted and video durations; e.g. processors turning
        // 10 s of audio into 5 s while video is kept gives 10 s, and with audio removed the result
        // is timeUs.
        return Math.max(adjustedUs, timeUs);
    }
}
