package unnamed;

import android.content.Context;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.DebugViewProvider;

import java.util.concurrent.Callable;

/** Builds a frame processor on the GL thread it will run on. */
public final class FrameTask implements Callable {
    public FrameTask(FrameProcessorFactory factory, Context context, DebugViewProvider debugViewProvider, ColorInfo outputColorInfo,
            boolean renderFramesAutomatically, ExecutorHolder executor, ProcessingListener listener) {
    }

    @Override
    public FrameProcessor call() {
        return new FrameProcessor();
    }
}
