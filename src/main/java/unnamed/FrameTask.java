package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

/** Builds a frame processor on the GL thread it will run on. */
public final class FrameTask implements Callable {
    public final FrameProcessorFactory factory;
    public final Context context;
    public final EditSettings editSettings;
    public final ExportSettings exportSettings;
    public final boolean renderFramesAutomatically;
    public final ExecutorHolder executor;
    public final ProcessingListener listener;

    public FrameTask(FrameProcessorFactory factory, Context context, EditSettings editSettings, ExportSettings exportSettings,
            boolean renderFramesAutomatically, ExecutorHolder executor, ProcessingListener listener) {
        this.factory = factory;
        this.context = context;
        this.editSettings = editSettings;
        this.exportSettings = exportSettings;
        this.renderFramesAutomatically = renderFramesAutomatically;
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public FrameProcessor call() {
        return new FrameProcessor(context, editSettings, exportSettings, renderFramesAutomatically, executor, listener);
    }
}
