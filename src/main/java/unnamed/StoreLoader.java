package unnamed;

import android.content.Context;

/** Loads a preference store's entries through the app context. */
public final class StoreLoader {
    public StoreLoader(Context context) {
    }
}
