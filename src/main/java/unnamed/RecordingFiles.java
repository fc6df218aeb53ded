package unnamed;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamRecordingService;

import java.io.File;
import java.io.IOException;

/**
 * Starts and cancels the voice-message recording held in RostamRecordingService's statics.
 */
public final class RecordingFiles {
    private RecordingFiles() {
    }

    /**
     * Starts the foreground service, then records AAC in an MPEG-4 file in the cache dir and returns
     * its path. A failure throws; the caller cancels and stops the service.
     */
    public static String startRecording(MainActivity activity) throws IOException {
        // A recording still running is dropped first, so only one recorder holds the microphone.
        cancelRecording();
        Intent intent = new Intent(activity, RostamRecordingService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }

        File file = new File(activity.getCacheDir(), "rostam_voice_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder recorder = Build.VERSION.SDK_INT >= 31 ? new MediaRecorder(activity) : new MediaRecorder();
        RostamRecordingService.recorder = recorder;
        RostamRecordingService.outputFile = file;
        // 1 = MIC, 2 = MPEG_4, 3 = AAC: the "audio/mp4" file that stopRecording returns.
        recorder.setAudioSource(1);
        recorder.setOutputFormat(2);
        recorder.setAudioEncoder(3);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        RostamRecordingService.startTime = System.currentTimeMillis();
        RostamRecordingService.isRecording = true;
        return file.getAbsolutePath();
    }

    /** Stops and releases the recorder, if any, and deletes its file. Never throws. */
    public static void cancelRecording() {
        MediaRecorder recorder = RostamRecordingService.recorder;
        if (recorder != null) {
            // stop() throws when nothing was recorded yet; release still runs.
            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
            try {
                recorder.release();
            } catch (Exception ignored) {
            }
        }
        RostamRecordingService.recorder = null;
        RostamRecordingService.isRecording = false;
        File file = RostamRecordingService.outputFile;
        if (file != null) {
            file.delete();
        }
        RostamRecordingService.outputFile = null;
    }
}
