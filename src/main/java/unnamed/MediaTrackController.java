package unnamed;

public interface MediaTrackController {
    /**
     * The three lifecycle hooks default to doing nothing, so implementers can skip them.
     */
    default void setEnabled(boolean enabled) {}

    default void onStart() {}

    default void onStop() {}

    ou getFormat(int index);

    void reset();

    int getFrame(int offset);

    void prepare();

    int getOffset();

    vw0 getGroup();

    ou getCurrentFormat();

    void setRate(float value);

    int indexOf(int index);

    int length();
}
