package unnamed;

/** Hears a media period: that it is prepared, and that it wants to continue loading (dispatch). */
public interface EventDispatcher {
    void onPrepared(MessageDispatcher period);

    void dispatch(MessageDispatcher period);
}
