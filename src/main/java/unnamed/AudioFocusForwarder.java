/*
 * Each audio focus change is wrapped in a FocusChangeTask, together with the change code and this
 * forwarder, and posted to the handler. The listener callback therefore returns at once, and the
 * task runs on the handler's looper thread.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Handler;

// Forwards audio focus changes to the owner on the handler's thread
public final class AudioFocusForwarder implements android.media.AudioManager.OnAudioFocusChangeListener {
    public final AudioManager.OnAudioFocusChangeListener owner;
    public final Handler handler;

    public AudioFocusForwarder(AudioManager.OnAudioFocusChangeListener owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        FocusChangeTask task = new FocusChangeTask(focusChange, 0, this);
        handler.post(task);
    }
}
