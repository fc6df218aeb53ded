package unnamed;

import android.media.MediaPlayer;

import app.pelsanix.rostam_mobile.MainActivity;

import java.io.File;

/** A playAudioBytes playback failed: it is ended as on completion, and the error counts as handled. */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final File file;
    public final MainActivity activity;

    public PlaybackErrorListener(File file, MainActivity activity) {
        this.file = file;
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        new PlaybackCompletionListener(file, activity).onCompletion(player);
        // True: handled, so MediaPlayer does not call the completion listener as well.
        return true;
    }
}
