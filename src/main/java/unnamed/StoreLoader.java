package unnamed;

import android.content.Context;

/** Loads a preference store's entries through the app context. */
public final class StoreLoader {
    public final Context context;

    public StoreLoader(Context context) {
        this.context = context;
    }
}
