package unnamed;

/** The default instance of a message type, whose schema message info describes. */
public interface MessageTemplate {
}
