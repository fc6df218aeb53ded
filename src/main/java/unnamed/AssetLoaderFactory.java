package unnamed;

import android.os.Looper;

/**
 * Creates the loader of one input of an export (media3 AssetLoader.Factory).
 * This is a single-method interface, so a lambda can implement it.
 */
public interface AssetLoaderFactory {
    AssetLoader createAssetLoader(MediaClip mediaClip, Looper playbackLooper, AssetListener listener, CompositionSettings compositionSettings);
}
