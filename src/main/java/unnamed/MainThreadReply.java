/*
 * Wraps a method-channel result so each answer is posted to a main-looper handler and reaches the
 * delegate there, in the order posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Answers a method call on the main thread, whichever thread the answer comes from. */
public final class MainThreadReply implements MethodChannel.Result {
    public final MethodChannel.Result delegate;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadReply(MethodChannel.Result delegate) {
        this.delegate = delegate;
    }

    @Override
    public void success(Object result) {
        // Answers are posted, not run inline, even when already on the main thread, so this
        // returns before the delegate sees them.
        handler.post(new TaggedTask(3, this, result));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        handler.post(new BackgroundJob(this, errorCode, errorMessage, errorDetails, 0));
    }

    @Override
    public void notImplemented() {
        handler.post(delegate::notImplemented);
    }
}
