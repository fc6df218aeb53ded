/*
 * Declares operations over a TrackGroup, including format lookup by index, reset, prepare, rate
 * and offset. setEnabled, onStart and onStop default to doing nothing.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

public interface MediaTrackController {
    default void setEnabled(boolean enabled) {}

    default void onStart() {}

    default void onStop() {}

    Format getFormat(int index);

    void reset();

    int getFrame(int offset);

    void prepare();

    int getOffset();

    TrackGroup getGroup();

    Format getCurrentFormat();

    void setRate(float value);

    int indexOf(int index);

    int length();
}
