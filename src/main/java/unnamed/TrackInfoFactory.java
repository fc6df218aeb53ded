package unnamed;

import androidx.media3.common.TrackGroup;

/** Creates the selectable items of a track group for a renderer. */
public interface TrackInfoFactory {
    ReadOnlyList create(int rendererIndex, TrackGroup group, int[] formatSupport);
}
