package unnamed;

import android.content.Context;

/** A client of a service, bound to the application context under a connection policy. */
public final class ServiceClient {
    public final Context context;
    public final ConnectionPolicy policy;

    public ServiceClient(Context context, ConnectionPolicy policy) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.policy = policy;
    }
}
