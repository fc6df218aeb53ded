package unnamed;

import java.util.HashMap;

/** The process-wide preference store. */
public final class PreferenceStore {
    /** The store's kinds of entries. */
    public static final Object entries = new Object();
    public static PreferenceStore instance;

    public PreferenceStore(String storeName, HashMap cache, Object scope, StoreLoader loader, Object options) {
    }
}
