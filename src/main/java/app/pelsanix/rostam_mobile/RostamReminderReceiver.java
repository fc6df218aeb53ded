package app.pelsanix.rostam_mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.NotificationHelper;

/**
 * Posts a reminder notification from the extras reminder_id, reminder_title and reminder_body. It
 * receives both the alarm that scheduleReminder sets and the broadcast that
 * showInstantNotification sends at once.
 */
public final class RostamReminderReceiver extends BroadcastReceiver {
    public static final String CHANNEL_ID = "rostam_reminders";

    @Override public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("reminder_id", 0);
        String title = intent.getStringExtra("reminder_title");
        if (title == null) {
            title = "\u06cc\u0627\u062f\u0622\u0648\u0631 \u0631\u0633\u062a\u0645";
        }
        String body = intent.getStringExtra("reminder_body");
        if (body == null) {
            body = "";
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationHelper.createChannel(CHANNEL_ID, "\u06cc\u0627\u062f\u0622\u0648\u0631\u0647\u0627 \u0648 \u0647\u0634\u062f\u0627\u0631\u0647\u0627\u06cc \u0631\u0633\u062a\u0645");
            NotificationHelper.applyChannelDefaults(channel);
            NotificationHelper.enableVibration(channel);
            nm.createNotificationChannel(channel);
        }

        // A tap opens the app; the reminder id is the request code so each reminder keeps its own
        // PendingIntent.
        Intent open = new Intent(context, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationHelper.newBuilder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same id posted again replaces the earlier reminder.
        nm.notify(id, builder.build());
    }
}
