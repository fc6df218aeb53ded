package unnamed;

import android.content.Context;

/** A client of a service, bound to the application context under a connection policy. */
public final class ServiceClient {
    public ServiceClient(Context context, ConnectionPolicy policy) {
    }
}
