/*
 * Declares a loading contract with an activity check, next and buffered positions, proceed and
 * reevaluate.
 */
package unnamed;

import androidx.media3.exoplayer.LoadingInfo;

public interface ReadableSource {

    boolean isActive();

    long getNextPosition();

    boolean proceed(LoadingInfo request);

    long getBufferedPosition();

    void reevaluate(long position);

}
