package unnamed;

/** Delivers one audio focus change to the forwarder's owner (kind 0). */
public final class FocusChangeTask implements Runnable {
    public final int focusChange;
    public final AudioFocusForwarder forwarder;

    public FocusChangeTask(int focusChange, int kind, AudioFocusForwarder forwarder) {
        this.focusChange = focusChange;
        this.forwarder = forwarder;
    }

    @Override
    public void run() {
        forwarder.owner.onAudioFocusChange(focusChange);
    }
}
