package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The unread notifications that RostamNotificationListenerService is posted, newest first, with
 * the reply action of each one that has one, for the assistant to read out and answer.
 */
public final class NotificationReader {
    /** At most this many are kept; the oldest go first. */
    public static final int MAX_UNREAD = 50;

    private static final LinkedList<Unread> unread = new LinkedList<>();

    private NotificationReader() {
    }

    /** One posted notification: what Dart sees, plus the action that answers it (or null). */
    private static final class Unread {
        final String key;
        final Map<String, Object> info;
        final Notification.Action reply;

        Unread(String key, Map<String, Object> info, Notification.Action reply) {
            this.key = key;
            this.info = info;
            this.reply = reply;
        }
    }

    /**
     * Keeps a posted notification as the newest unread one and returns its map: app, packageName,
     * title, text, time, canReply. A notification posted again under the same key replaces the
     * earlier copy. Ongoing ones (players, running services) are not messages and return null.
     */
    public static Map<String, Object> add(Context context, StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (notification == null || sbn.isOngoing()) return null;
        Bundle extras = notification.extras;
        CharSequence title = extras != null ? extras.getCharSequence(Notification.EXTRA_TITLE) : null;
        CharSequence text = extras != null ? extras.getCharSequence(Notification.EXTRA_TEXT) : null;
        Notification.Action reply = findReplyAction(notification);
        Map<String, Object> info = MapBuilder.mapOf(
                new KeyValue("app", appLabel(context, sbn.getPackageName())),
                new KeyValue("packageName", sbn.getPackageName()),
                new KeyValue("title", title == null ? "" : title.toString()),
                new KeyValue("text", text == null ? "" : text.toString()),
                new KeyValue("time", sbn.getPostTime()),
                new KeyValue("canReply", reply != null));
        synchronized (unread) {
            for (Iterator<Unread> it = unread.iterator(); it.hasNext(); ) {
                if (it.next().key.equals(sbn.getKey())) it.remove();
            }
            unread.addFirst(new Unread(sbn.getKey(), info, reply));
            while (unread.size() > MAX_UNREAD) unread.removeLast();
        }
        return info;
    }

    /** The newest unread notifications, at most limit of them, newest first. */
    public static List<Map<String, Object>> getUnread(int limit) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (unread) {
            for (Unread item : unread) {
                if (list.size() >= limit) break;
                list.add(item.info);
            }
        }
        return list;
    }

    public static void clearUnread() {
        synchronized (unread) {
            unread.clear();
        }
    }

    /**
     * Answers the newest unread notification that has a reply action: the text goes into every
     * RemoteInput of that action and its PendingIntent is sent. Returns {success, app, title} or
     * {success:false, error}.
     */
    public static Map<String, Object> replyToLatest(Context context, String text) {
        if (StringUtils.isBlank(text)) {
            return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", "\u0645\u062a\u0646 \u067e\u0627\u0633\u062e \u062e\u0627\u0644\u06cc \u0627\u0633\u062a"));
        }
        Unread target = null;
        synchronized (unread) {
            for (Unread item : unread) {
                if (item.reply != null) {
                    target = item;
                    break;
                }
            }
        }
        if (target == null) {
            return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", "\u0627\u0639\u0644\u0627\u0646\u06cc \u0628\u0627 \u0627\u0645\u06a9\u0627\u0646 \u067e\u0627\u0633\u062e \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f"));
        }
        RemoteInput[] inputs = target.reply.getRemoteInputs();
        Bundle results = new Bundle();
        for (RemoteInput input : inputs) {
            results.putCharSequence(input.getResultKey(), text);
        }
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(inputs, fillIn, results);
        try {
            target.reply.actionIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", "\u0627\u0639\u0644\u0627\u0646 \u062f\u06cc\u06af\u0631 \u067e\u0627\u0633\u062e \u0646\u0645\u06cc\u200c\u067e\u0630\u06cc\u0631\u062f"));
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("app", target.info.get("app")), new KeyValue("title", target.info.get("title")));
    }

    /** Opens the system screen where the user allows notification access; false if it can't open. */
    public static boolean openListenerSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The first action that takes free-form text through a RemoteInput, or null. */
    private static Notification.Action findReplyAction(Notification notification) {
        if (notification.actions == null) return null;
        for (Notification.Action action : notification.actions) {
            RemoteInput[] inputs = action.getRemoteInputs();
            if (action.actionIntent == null || inputs == null) continue;
            for (RemoteInput input : inputs) {
                if (input.getAllowFreeFormInput()) return action;
            }
        }
        return null;
    }

    /** The app's name as the launcher shows it, or its package name when it can't be read. */
    private static String appLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }
}
