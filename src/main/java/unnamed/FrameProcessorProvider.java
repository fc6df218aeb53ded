package unnamed;

import android.content.Context;

import androidx.media3.common.VideoFrameProcessingException;

/** Creates frame processors. */
public interface FrameProcessorProvider {
    FrameProcessor createFrameProcessor(Context context, EditSettings editSettings, ExportSettings exportSettings,
            boolean renderFramesAutomatically, ProcessingListener listener) throws VideoFrameProcessingException;
}
