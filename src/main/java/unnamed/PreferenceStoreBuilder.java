package unnamed;

import android.content.Context;

import java.util.HashMap;

/** The parts of a preference store: its name, cache, scope (the app context), loader and version. */
public final class PreferenceStoreBuilder {
    public final String storeName;
    public final Object cache;
    public final Object scope;
    public final Object loader;
    public final Object options;

    public PreferenceStoreBuilder(Context context, int version) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storeName = appContext.getPackageName() + ".store";
        this.cache = new HashMap();
        this.scope = appContext;
        this.loader = new StoreLoader(appContext);
        this.options = Integer.valueOf(version);
    }
}
