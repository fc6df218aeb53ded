package app.pelsanix.rostam_mobile;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Map;

import unnamed.NotificationReader;
import unnamed.ValueMapper;

/**
 * Receives the phone's notifications once the user allows notification access, and keeps them in
 * NotificationReader as unread.
 */
public final class RostamNotificationListenerService extends NotificationListenerService {
    /** Set by a running MainActivity to hear of each new notification (its map); null otherwise. */
    public static volatile ValueMapper activityListener;

    @Override public void onNotificationPosted(StatusBarNotification sbn) {
        Map<String, Object> entry = NotificationReader.add(this, sbn);
        ValueMapper listener = activityListener;
        if (entry != null && listener != null) {
            listener.map(entry);
        }
    }
}
