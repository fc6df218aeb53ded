package unnamed;

/** The target of player messages: handleMessage(type, payload) handles one. */
public interface MessageTarget {
    void handleMessage(int messageType, Object payload);
}
