package unnamed;

/** The target of player messages: k(type, payload) handles one. */
public interface eh0 {
    void k(int messageType, Object payload);
}
