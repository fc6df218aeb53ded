package unnamed;

public final class NotificationHelper {
    private NotificationHelper() {
    }

    /** The app registers no focus listener and so cannot pause itself: when ducked, the system lowers it. */
    public static android.media.AudioFocusRequest.Builder prepareFocusRequest(android.media.AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(false);
    }

    /** Marks the start of the API 26+ channel calls; callers already check the API level, so there is nothing to do. */
    public static void prepare() {
    }

    /** A notification channel with the given id and user-visible name, at default importance (API 26+). */
    public static android.app.NotificationChannel createChannel(String id, CharSequence name) {
        return new android.app.NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** Shows the channel's notifications in full on the lock screen. */
    public static void applyChannelDefaults(android.app.NotificationChannel channel) {
        channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
    }

    /** Lets the channel vibrate; called just before the channel is registered with the NotificationManager. */
    public static void enableVibration(android.app.NotificationChannel channel) {
        channel.enableVibration(true);
    }

    /** A notification builder that posts on the given channel (API 26+). */
    public static android.app.Notification.Builder newBuilder(android.content.Context context, String channelId) {
        return new android.app.Notification.Builder(context, channelId);
    }

    /** The wake-word service's channel, quiet (low importance) because its notification stays up while it listens. */
    public static android.app.NotificationChannel createWakeWordChannel() {
        return new android.app.NotificationChannel("rostam_wake_word", "گوش به زنگ رستم",
                android.app.NotificationManager.IMPORTANCE_LOW);
    }

    /** Describes the wake-word channel in the system settings and keeps it off the launcher badge. */
    public static void configureWakeWordChannel(android.app.NotificationChannel channel) {
        channel.setDescription("اعلان ثابت هنگام گوش دادن به کلمه بیدارباش");
        channel.setShowBadge(false);
    }

    /** A notification builder on the wake-word channel (API 26+). */
    public static android.app.Notification.Builder newWakeWordBuilder(android.content.Context context) {
        return new android.app.Notification.Builder(context, "rostam_wake_word");
    }

    /** The floating orb's channel, quiet (low importance) because its notification stays up while the orb is shown. */
    public static android.app.NotificationChannel createOrbChannel() {
        return new android.app.NotificationChannel("rostam_floating_orb", "گوی شناور رستم",
                android.app.NotificationManager.IMPORTANCE_LOW);
    }

    /** Describes the orb channel in the system settings. */
    public static void configureOrbChannel(android.app.NotificationChannel channel) {
        channel.setDescription("اعلان ثابت هنگام نمایش گوی شناور");
    }

    /** Keeps the orb channel off the launcher badge; called just before the channel is registered. */
    public static void hideOrbBadge(android.app.NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /** A notification builder on the floating orb's channel (API 26+). */
    public static android.app.Notification.Builder newOrbBuilder(android.content.Context context) {
        return new android.app.Notification.Builder(context, "rostam_floating_orb");
    }

    /** Asks the launcher to pin the widget of the given provider (API 26+); false when it refuses. */
    public static boolean requestPinWidget(android.appwidget.AppWidgetManager manager, android.content.ComponentName provider) {
        return manager.requestPinAppWidget(provider, null, null);
    }
}
