package unnamed;

import android.media.MediaPlayer;

import app.pelsanix.rostam_mobile.MainActivity;

import java.io.File;

/** Ends a playAudioBytes playback: releases the player, deletes its temp file and gives up audio focus. */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final File file;
    public final MainActivity activity;

    public PlaybackCompletionListener(File file, MainActivity activity) {
        this.file = file;
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        try {
            player.release();
        } catch (Exception ignored) {
        }
        // A newer playback may already own the field; only this player's reference is cleared.
        if (activity.mediaPlayer == player) {
            activity.mediaPlayer = null;
            activity.abandonAudioFocus();
        }
        file.delete();
    }
}
