package unnamed;

public final class NotificationHelper {
    private NotificationHelper() {
    }
}
