// Stand-in for media3 Transformer.Builder (androidx.media3.transformer, which no registry serves): collects the
// export listeners and builds the export engine, whose listeners run on the building thread's looper (or the
// main looper when that thread has none), as Transformer's do.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ExportEngineBuilder {
    public final Context context;
    public final ListenerRegistry listeners = new ListenerRegistry();

    public ExportEngineBuilder(Context context) {
        this.context = context;
    }

    public ExportEngine build() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return new ExportEngine(context, listeners, new Handler(looper));
    }
}
