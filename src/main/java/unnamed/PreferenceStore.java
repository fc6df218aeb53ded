package unnamed;

import java.util.HashMap;

/** The process-wide preference store: its name, entry cache, scope, loader and options. */
public final class PreferenceStore {
    /** The store's kinds of entries. */
    public static final Object entries = new Object();
    public static PreferenceStore instance;

    public final String storeName;
    public final HashMap cache;
    public final Object scope;
    public final StoreLoader loader;
    public final Object options;

    public PreferenceStore(String storeName, HashMap cache, Object scope, StoreLoader loader, Object options) {
        this.storeName = storeName;
        this.cache = cache;
        this.scope = scope;
        this.loader = loader;
        this.options = options;
    }
}
