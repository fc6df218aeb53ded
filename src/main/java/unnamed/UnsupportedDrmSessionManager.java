/*
 * Decides DRM support only from whether a format carries DRM init data: clear formats get no
 * session, and protected ones are marked unsupported and get a session that has already failed.
 */
package unnamed;

import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.ErrorStateDrmSession;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

/** Supports no DRM: clear content plays, protected content gets a session that failed. */
public final class UnsupportedDrmSessionManager implements PlaybackListener {
    /**
     * Stores nothing; neither method below uses a looper or player id.
     */
    @Override
    public void attach(Looper looper, PlayerId playerId) {
    }

    @Override
    public int getSupportLevel(Format format) {
        return format.drmInitData != null ? C.CRYPTO_TYPE_UNSUPPORTED : C.CRYPTO_TYPE_NONE;
    }

    @Override
    public DrmSession prepareOutput(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        // Null means no session is needed, so clear content is not held back by DRM.
        if (format.drmInitData == null) {
            return null;
        }
        // The failed session carries the unsupported-scheme error code, which is what playback of
        // protected content reports.
        return new ErrorStateDrmSession(new DrmSession.DrmSessionException(
                new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME),
                PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED));
    }
}
