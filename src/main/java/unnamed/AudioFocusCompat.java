package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/** API 26+ audio focus calls with an AudioFocusRequest (MainActivity.requestAudioFocus/abandonAudioFocus). */
public final class AudioFocusCompat {
    private AudioFocusCompat() {
    }

    /** The callers reach this class only on API 26+, where AudioFocusRequest exists. */
    public static void checkAvailable() {
        if (Build.VERSION.SDK_INT < 26) {
            throw new IllegalStateException("AudioFocusRequest needs API 26");
        }
    }

    /** 3 = AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, the gain the pre-26 branch asks for too. */
    public static AudioFocusRequest.Builder newRequestBuilder() {
        return new AudioFocusRequest.Builder(3);
    }

    public static int requestFocus(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request);
    }

    public static int abandonFocus(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request);
    }
}
