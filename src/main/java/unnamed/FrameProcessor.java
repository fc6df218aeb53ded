package unnamed;

import android.content.Context;

/** A processor of video frames on its own GL thread, as made by a FrameProcessorFactory. */
public final class FrameProcessor {
    public final Context context;
    public final EditSettings editSettings;
    public final ExportSettings exportSettings;
    public final boolean renderFramesAutomatically;
    public final ExecutorHolder executor;
    public final ProcessingListener listener;

    public FrameProcessor(Context context, EditSettings editSettings, ExportSettings exportSettings,
            boolean renderFramesAutomatically, ExecutorHolder executor, ProcessingListener listener) {
        this.context = context;
        this.editSettings = editSettings;
        this.exportSettings = exportSettings;
        this.renderFramesAutomatically = renderFramesAutomatically;
        this.executor = executor;
        this.listener = listener;
    }
}
