package unnamed;

import android.graphics.Bitmap;

import androidx.media3.common.Format;

import java.util.concurrent.ExecutorService;

/**
 * The loader of an image input (media3 ImageAssetLoader): its progress in percent, whether HDR
 * output is on, the listener it reports to and the executor that queues decoded frames.
 */
public final class ImageLoaderState {
    /** Hears the tracks, frames and failures of the input. */
    public interface Listener {
        void onTrackAdded(int trackType, Format format);

        void onFrame(Bitmap bitmap, Format format);

        void onError(ExportFailure failure);
    }

    public final Listener listener;
    public final ExecutorService executor;
    public final boolean hdrEnabled;
    public volatile int progress;

    public ImageLoaderState(Listener listener, ExecutorService executor, boolean hdrEnabled) {
        this.listener = listener;
        this.executor = executor;
        this.hdrEnabled = hdrEnabled;
    }

    /** Hands a decoded frame with its format on. */
    public void onFrame(Bitmap bitmap, Format format) {
        progress = 100;
        listener.onFrame(bitmap, format);
    }
}
