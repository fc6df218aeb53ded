package unnamed;

import android.os.Looper;

/**
 * This is a single-method interface, so a lambda can implement it.
 */
public interface SessionFactory2 {
    SessionReference acquireSession(MediaClip mediaClip, Looper playbackLooper, AssetListener eventDispatcher, SessionParams sessionParams);
}
