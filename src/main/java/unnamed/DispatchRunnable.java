/*
 * A single Runnable that does one of several unrelated jobs, selected by kind, with subject and
 * target holding that job's two arguments. Kind 0 completes an image load: it takes the finished
 * future's bitmap or failure, describes the image as a Format and submits it for output. Kinds 1
 * and 2 deliver a Typeface, either to a weakly held text helper or to a listener. Kind 3 drains a
 * BoundedDispatcher's queue in batches. Any other kind passes target to a ResultConsumer held in
 * subject.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;

import com.google.common.base.MoreObjects;
import com.google.common.util.concurrent.Futures;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    /**
     * Not final because kind 3 replaces it with each next task it runs.
     */
    public Object subject;
    public final Object target;

    public DispatchRunnable(int kind, Object callback, Object functionWrapper) {
        this.kind = kind;
        this.subject = callback;
        this.target = functionWrapper;
    }

    /**
     * Kind 3 keeps the dispatcher in target and the first task to run in subject.
     */
    public DispatchRunnable(BoundedDispatcher boundedDispatcher, Runnable runnable) {
        this.kind = 3;
        this.target = boundedDispatcher;
        this.subject = runnable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Future future = (Future) this.subject;
                OutputHandle outputHandle = (OutputHandle) this.target;
                // When a trusted task already holds a FailureValue, the handle fails with that
                // exception directly and getDone is never reached.
                if (future instanceof ListenableTask) {
                    ListenableTask task = (ListenableTask) future;
                    Object value;
                    Throwable thA = task instanceof TrustedTask && (value = task.value) instanceof FailureValue ? ((FailureValue) value).exception : null;
                    if (thA != null) {
                        outputHandle.setException(thA);
                        return;
                    }
                }
                Object result;
                try {
                    // getDone requires a finished future. An ExecutionException is unwrapped to
                    // its cause, while any other throwable, cancellation included, is passed on
                    // unchanged.
                    result = Futures.getDone(future);
                } catch (ExecutionException e) {
                    outputHandle.setException(e.getCause());
                    return;
                } catch (Throwable th) {
                    outputHandle.setException(th);
                    return;
                }
                Bitmap bitmap = (Bitmap) result;
                Object outputRef = outputHandle.state;
                ((ImageLoaderState) outputRef).progress = 50;
                FormatBuilder formatBuilder = new FormatBuilder();
                formatBuilder.height = bitmap.getHeight();
                formatBuilder.width = bitmap.getWidth();
                formatBuilder.sampleMimeType = MimeTypes.getMimeType("image/raw");
                formatBuilder.colorInfo = ColorInfo.SRGB_BT709_FULL;
                Format fullResolutionMetadataFormat = formatBuilder.build();
                Format outputFormat;
                // Bitmaps carrying a gainmap are handed on as JPEG_R when HDR output is enabled
                if (((ImageLoaderState) outputRef).hdrEnabled && Utils.SDK_INT >= 34 && bitmap.hasGainmap()) {
                    // onTrackAdded gets the raw-image format in both branches; only the format
                    // given to TaskRunnable changes.
                    FormatBuilder jpegRCompatibleBuilder = new FormatBuilder(fullResolutionMetadataFormat);
                    jpegRCompatibleBuilder.sampleMimeType = MimeTypes.getMimeType("image/jpeg_r");
                    outputFormat = jpegRCompatibleBuilder.build();
                } else {
                    outputFormat = fullResolutionMetadataFormat;
                }
                // A RuntimeException from the listener or the executor is reported as an export
                // failure with code 1000 and does not propagate.
                try {
                    ((ImageLoaderState) outputRef).listener.onTrackAdded(2, fullResolutionMetadataFormat);
                    ((ImageLoaderState) outputRef).executor.submit(new TaskRunnable(outputHandle, bitmap, outputFormat, 0));
                } catch (RuntimeException e) {
                    ((ImageLoaderState) outputRef).listener.onError(ExportFailure.create(e, 1000));
                }
                return;
            }
            case 1: {
                // The helper is held weakly. If it has been collected, or no async font is pending
                // any more, the typeface is dropped.
                TextViewHelper helper = (TextViewHelper) ((WeakReference) this.subject).get();
                if (helper != null) {
                    Typeface typeface = (Typeface) this.target;
                    if (helper.asyncFontPending) {
                        helper.view.setTypeface(typeface);
                        helper.fontTypeface = typeface;
                        return;
                    }

                }
                return;
            }
            case 2: {
                FontCallbackHolder holder = (FontCallbackHolder) this.subject;
                ((TypefaceListener) holder.callback).onTypeface((Typeface) this.target);
                return;
            }
            case 3: {
                // Counts the tasks run in this pass so that control can be yielded after a batch.
                int i = 0;
                BoundedDispatcher boundedDispatcher = (BoundedDispatcher) this.target;
                TaskDispatcher parent = boundedDispatcher.parent;
                // Run queued tasks; after 16 in a row, hand control back if the parent needs to dispatch
                do {
                    try {
                        ((Runnable) this.subject).run();
                    } catch (Throwable th2) {
                        // A throwing task goes to the coroutine exception handler, and the rest of
                        // the queue still runs.
                        CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, th2);
                    }
                    Runnable nextTask = boundedDispatcher.nextTask();
                    if (nextTask == null) {
                        return;
                    } else {
                        this.subject = nextTask;
                    }
                } while (++i < 16 || !parent.isDispatchNeeded(boundedDispatcher));
                // subject already holds the next pending task, so re-dispatching this same
                // runnable resumes the queue where it stopped.
                parent.dispatch(boundedDispatcher, this);
                return;
            }
            default:
                ((ResultConsumer) this.subject).accept(this.target);
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                // Only kind 0 gets a descriptive string, which shows its output handle.
                return MoreObjects.toStringHelper(this).addValue((OutputHandle) this.target).toString();
            default:
                return super.toString();
        }
    }
}
