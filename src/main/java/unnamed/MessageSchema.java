package unnamed;

/** The default instance of a message type that parsed info belongs to. */
public interface MessageSchema {
}
