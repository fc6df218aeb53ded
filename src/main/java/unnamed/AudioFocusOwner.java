package unnamed;

/** Hears changes of audio focus. */
public interface AudioFocusOwner {
    void onAudioFocusChange(int focusChange);
}
