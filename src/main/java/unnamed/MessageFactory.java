package unnamed;

/** A message default instance that builds message info. */
public interface MessageFactory extends MessageTemplate {
}
