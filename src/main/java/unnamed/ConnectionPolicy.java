package unnamed;

/** How a service client connects: the default policy. */
public final class ConnectionPolicy {
}
