package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

/** Builds a frame processor on the GL thread it will run on. */
public final class FrameTask implements Callable {
    public FrameTask(FrameProcessorFactory factory, Context context, EditSettings editSettings, ExportSettings exportSettings,
            boolean renderFramesAutomatically, ExecutorHolder executor, ProcessingListener listener) {
    }

    @Override
    public FrameProcessor call() {
        return new FrameProcessor();
    }
}
