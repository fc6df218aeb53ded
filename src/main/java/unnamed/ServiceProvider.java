/*
 * Supplies an object chosen by kind and built with the stored Context: kinds 0 and 1 create a new
 * ServiceClient or ContextBoundService on every get call, while any other kind returns one shared
 * PreferenceStore.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public final class ServiceProvider implements ServiceProviderFactory {

    public final int kind;

    public final Context context;

    public ServiceProvider(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        Context context2 = this.context;
        switch (i) {
            case 0:
                return new ServiceClient(context2, new ConnectionPolicy());
            case 1:
                return new ContextBoundService(context2);
            default:
                Object entryList = PreferenceStore.entries;
                PreferenceStore preferenceStore;
                // Lazily create the shared instance.
                synchronized (PreferenceStore.class) {
                    // The null check sits inside the class lock, so concurrent callers construct
                    // the store at most once and every later call returns that same instance.
                    if (PreferenceStore.instance == null) {
                        PreferenceStoreBuilder builder = new PreferenceStoreBuilder(context2, 2);
                        PreferenceStore.instance = new PreferenceStore(builder.storeName, (HashMap) builder.cache, builder.scope, (StoreLoader) builder.loader, builder.options);
                    }
                    preferenceStore = PreferenceStore.instance;
                }
                return preferenceStore;
        }
    }
}
