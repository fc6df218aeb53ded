/*
 * Declares a media3 DRM session manager contract: attach to a looper and player, report a format's
 * support level, and return a DrmSession for a format. Both release and onIdle default to doing
 * nothing.
 */
package unnamed;

import android.os.Looper;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

public interface PlaybackListener {
    UnsupportedDrmSessionManager NO_OP = new UnsupportedDrmSessionManager();

    void attach(Looper looper, PlayerId playerId);

    int getSupportLevel(Format format);

    DrmSession prepareOutput(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format);

    default void release() {
    }

    default void onIdle() {
    }
}
