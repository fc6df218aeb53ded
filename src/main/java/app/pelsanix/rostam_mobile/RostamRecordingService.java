package app.pelsanix.rostam_mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

import java.io.File;

/**
 * Foreground (microphone) service that keeps a voice-message recording alive while it runs. The
 * recorder itself lives in the statics below: RecordingFiles starts it, and the voice channel's
 * stopRecording/cancelRecording end it and then stop this service.
 */
public final class RostamRecordingService extends Service {

    public static volatile MediaRecorder recorder;
    public static volatile File outputFile;
    public static volatile long startTime;
    public static volatile boolean isRecording = false;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ("app.pelsanix.rostam_mobile.STOP_REC".equals(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: the notification is only there while a recording runs, without a sound.
            nm.createNotificationChannel(new NotificationChannel("rostam_recording", "ضبط صدا", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "rostam_recording");
        } else {
            builder = new Notification.Builder(this);
        }

        Intent open = new Intent(this, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent po = PendingIntent.getActivity(this, 9442, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification n = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("رستم در حال ضبط صدا است")
                .setContentText("برای پایان، در برنامه دکمه توقف را بزنید.")
                .setOngoing(true)
                .setContentIntent(po)
                .build();

        // On Q+ the microphone type must be named, or the system may cut the audio in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(9441, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(9441, n);
        }
        return START_NOT_STICKY;
    }
}
